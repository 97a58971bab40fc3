package com.vector.update_app;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.vector.update_app.utils.AppUpdateUtils;
import com.vector.update_app.utils.UpdateAppHttpUtils;

import java.io.File;

/**
 * Stand-in for update_app's update dialog (library not served): the new version, its size and log, an update
 * button that downloads the apk into the bean's target path (showing the progress, or closing when
 * hideDialogOnDownloading) and then opens the installer, and a close button unless the update is forced.
 */
public class UpdateDialogFragment extends DialogFragment {
    static final String TAG = "UpdateDialogFragment";

    static UpdateDialogFragment newInstance(UpdateAppBean bean, int themeColor, boolean hideOnDownloading) {
        Bundle args = new Bundle();
        args.putSerializable("bean", bean);
        args.putInt("themeColor", themeColor);
        args.putBoolean("hideOnDownloading", hideOnDownloading);
        UpdateDialogFragment fragment = new UpdateDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_update_version, container, false);
        UpdateAppBean bean = (UpdateAppBean) getArguments().getSerializable("bean");
        setCancelable(!bean.isConstraint());
        ((TextView) view.findViewById(R.id.tv_update_title)).setText("发现新版本：" + bean.getNewVersion());
        String size = bean.getTargetSize() == null ? "" : "安装包 " + bean.getTargetSize() + "\n\n";
        ((TextView) view.findViewById(R.id.tv_update_info)).setText(size + bean.getUpdateLog());
        Button ok = view.findViewById(R.id.btn_update_ok);
        int themeColor = getArguments().getInt("themeColor");
        if (themeColor != 0) {
            ok.setBackgroundColor(themeColor);
        }
        ok.setOnClickListener(v -> download(bean, ok));
        View ignore = view.findViewById(R.id.tv_update_ignore);
        ignore.setVisibility(bean.isConstraint() ? View.GONE : View.VISIBLE);
        ignore.setOnClickListener(v -> dismiss());
        return view;
    }

    private void download(UpdateAppBean bean, Button ok) {
        Context context = getContext().getApplicationContext();
        String name = Uri.parse(bean.getApkFileUrl()).getLastPathSegment();
        File apk = new File(bean.getTargetPath(), name == null ? "update.apk" : name);
        ok.setEnabled(false);
        if (getArguments().getBoolean("hideOnDownloading")) {
            dismiss();
        }
        // The apk is fetched directly from the dialog here, without the library's download service
        // and its notification.
        new UpdateAppHttpUtils().download(bean.getApkFileUrl(), apk, new UpdateAppHttpUtils.FileCallback() {
            @Override
            public void onProgress(int percent) {
                ok.setText("正在下载 " + percent + "%");
            }

            @Override
            public void onResponse(File file) {
                ok.setText("安装");
                ok.setEnabled(true);
                ok.setOnClickListener(v -> AppUpdateUtils.installApp(context, file));
                if (!bean.isConstraint() && isAdded()) {
                    dismiss();
                }
                AppUpdateUtils.installApp(context, file);
            }

            @Override
            public void onError(String error) {
                ok.setText("下载失败，点击重试");
                ok.setEnabled(true);
            }
        });
    }
}
