/*
 * Hosts one fragment that loads a single agreement by its type code and shows its name as the
 * title and its HTML text in a WebView. The type code travels from the launching intent into the
 * fragment's arguments, then into AgreementHelper.getRequest. The presenter's getRequest decodes
 * the reply data into InfoBean and hands it to the callback. The loading dialog shows before the
 * request, and BaseFragment.complete closes it.
 */
package cn.galdetix.acommon.agreement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.galdetix.abase.common.BaseDataBean;
import cn.galdetix.abase.mvp2.contract.base.BaseContract;
import cn.galdetix.abase.mvp2.presenter.base.BasePresenter;
import cn.galdetix.abase.mvp2.view.base.BaseFragment;
import cn.galdetix.acommon.R;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * Shows one agreement, named by the extra "typeCode": its name and text as the info endpoint
 * returns them.
 */
public class AgreementActivity extends SupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is the root of android.R.id.content, so the activity needs no layout; a
        // missing extra is passed on as null.
        loadRootFragment(android.R.id.content, AgreementFragment.newInstance(getIntent().getStringExtra("typeCode")));
    }

    public static class AgreementFragment extends BaseFragment<BasePresenter> {

        /**
         * The type code travels in the arguments, so a recreated fragment still has it.
         */
        public static AgreementFragment newInstance(String typeCode) {
            Bundle args = new Bundle();
            args.putString("typeCode", typeCode);
            AgreementFragment fragment = new AgreementFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        protected BasePresenter createPresenter() {
            // A plain BasePresenter with this fragment as its view; the page needs only its
            // generic request.
            return new BasePresenter<>(this);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.activity_agreement, container, false);
            TextView tvTitle = view.findViewById(R.id.tv_title);
            WebView wvContent = view.findViewById(R.id.wv_content);
            // Shown before the request starts; BaseFragment.complete closes it when the request
            // finishes.
            showLoading();
            // The callback captures the two views found above and fills them only when data
            // arrives; with a null base URL the WebView renders the HTML as about:blank content.
            mPresenter.getRequest(AgreementHelper.getRequest(getArguments().getString("typeCode")), AgreementService.requestAgreementInfo, InfoBean.class, (BaseContract.SView<InfoBean>) data -> {
                tvTitle.setText(data.getVersionName());
                wvContent.loadDataWithBaseURL(null, data.getContent(), "text/html", "utf-8", null);
            });
            return view;
        }
    }

    /**
     * The info endpoint's data: the current version of one type code with its text (HTML).
     */
    public static class InfoBean extends BaseDataBean {
        private String versionName;
        private String content;

        public String getVersionName() {
            return versionName;
        }

        public String getContent() {
            return content;
        }
    }
}
