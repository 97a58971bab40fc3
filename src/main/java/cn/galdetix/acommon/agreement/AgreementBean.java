/*
 * Plain holder for one agreement version together with its local consent state; enable starts as
 * true and has no setter here.
 */
package cn.galdetix.acommon.agreement;

/**
 * One agreement version of a type code, as the edition endpoint lists it. am_update is the local
 * consent state AgreementHelper keeps (-1 never fetched, 1 pending, 0 agreed or disabled).
 */
public class AgreementBean {
    private String typeCode;
    private String fid;
    /**
     * Kept as text just as the endpoint lists it; compared as strings, "10" sorts before "9".
     */
    private String versionCode;
    private String versionName;
    private boolean enable = true;
    /**
     * An int that defaults to 0, so a bean whose state was never set reads as agreed or disabled.
     */
    private int am_update;

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public boolean isEnable() {
        return enable;
    }

    public int getAm_update() {
        return am_update;
    }

    public void setAm_update(int am_update) {
        this.am_update = am_update;
    }
}
