/*
 * Gson-mapped answer of the version check. Gson fills the fields by reflection from the JSON, so
 * there are no setters and the field names match the JSON keys.
 */
package cn.galdetix.abase.common;

/**
 * Answer of the version check: {"other": {"code": 200, …}, "data": {"versionCode", "versionName",
 * "isForce", "url", "description", "size"}}.
 */
public class AppUpdateBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * A missing versionCode reads as 0.
         */
        private int versionCode;
        private String versionName;
        /**
         * Read through isIsForce(); a missing field reads as false.
         */
        private boolean isForce;
        private String url;
        private String description;
        private String size;

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public boolean isIsForce() {
            return isForce;
        }

        public String getUrl() {
            return url;
        }

        public String getDescription() {
            return description;
        }

        public String getSize() {
            return size;
        }
    }
}
