/*
 * Groups a status, msg, userid and page with a prodlist of CommonListRequestParams entries. The
 * outer fields are public and have no accessors, so they are set directly.
 */
package com.dalronia.carrytreasure.bean;

import java.util.List;

public class CommonListRequest {
    public String status;
    public String msg;
    public String userid;

    public String page;
    public List<CommonListRequestParams> prodlist;

    /**
     * Every entry gets a prodkey and prodname from either constructor.
     */
    public static class CommonListRequestParams {

        public String prodkey;
        public String flag;
        public String optiontime;
        public String prodtype;
        public String prodname;

        /**
         * prodtype stays null with this constructor.
         */
        public CommonListRequestParams(String prodkey, String flag, String optiontime, String prodname) {
            this.prodkey = prodkey;
            this.flag = flag;
            this.optiontime = optiontime;
            this.prodname = prodname;
        }

        /**
         * Leaves flag and optiontime null.
         */
        public CommonListRequestParams(String prodkey, String prodtype, String prodname) {
            this.prodkey = prodkey;
            this.prodtype = prodtype;
            this.prodname = prodname;
        }

        /**
         * Lists all five fields, printing unset ones as "null".
         */
        @Override
        public String toString() {
            return "CommonListRequestParams [prodkey=" + prodkey + ", flag=" + flag
                    + ", optiontime=" + optiontime + ", prodtype=" + prodtype
                    + ", prodname=" + prodname + "]";
        }
    }
}
