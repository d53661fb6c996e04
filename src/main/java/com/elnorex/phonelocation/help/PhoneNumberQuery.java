/*
 * Looks up the carrier and home region of a number in phone.db, opened read-only from the files
 * directory of the given package. A mobile number is matched by its first seven digits in the
 * phones table. The row's region id then selects province, city and area from the regions table.
 * Any other number, or a prefix with no row, returns an empty bean.
 */
package com.elnorex.phonelocation.help;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnorex.phonelocation.bean.NumberAddressBean;

public class PhoneNumberQuery {

    /**
     * 根据号码查询运营商和归属地
     *
     * @param number   要查询的号码
     * @param packName 应用包名，用于定位phone.db
     * @return 查询结果
     */
    public static NumberAddressBean queryNumberAddress(String number, String packName) {
        NumberAddressBean bean = new NumberAddressBean();
        // The path is built from the package name, so phone.db must already exist there; if it
        // cannot be opened, openDatabase throws before any query runs.
        String path = String.format("/data/data/%s/files/phone.db", packName);
        // 1. 获得安装后的phone.db数据库的路径
        SQLiteDatabase database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        // 2.1 根据号码的不同的特征来进行查询
        //第一步：判断是否是手机号码
        if (number.matches("^1[34578]\\d{9}$")) {
            //如果是手机号码
            Cursor cursor = database.rawQuery("select * from phones where number=?"
                    , new String[]{number.substring(0, 7)});
            // Only the first matching row is read. For example, 13812345678 is looked up as
            // 1381234, and if no row matches, the bean stays empty.
            if (cursor.moveToNext()) {
                String city = null;
                String province = null;
                String area = null;

                // Columns are read by position: column 2 holds the carrier code and column 3 the
                // region id. Codes 1 to 6 set a carrier name; any other code leaves type unset.
                String regionId = cursor.getString(3);
                int type = cursor.getInt(2);
                switch (type) {
                    case 1:
                        bean.setType("移动");
                        break;
                    case 2:
                        bean.setType("联通");
                        break;
                    case 3:
                        bean.setType("电信");
                        break;
                    case 4:
                        bean.setType("电信虚拟运营商");
                        break;
                    case 5:
                        bean.setType("联通虚拟运营商");
                        break;
                    case 6:
                        bean.setType("移动虚拟运营商");
                        break;
                }
                // 2.2 手机号的归属地则是在另外一张表中
                cursor.close();
                // The cursor variable is reused after the first cursor is closed. The regions row
                // gives province from column 1, city from column 2 and area from column 4.
                cursor = database.rawQuery("select * from regions where id=?"
                        , new String[]{regionId});
                if (cursor.moveToNext()) {
                    city = cursor.getString(2);
                    province = cursor.getString(1);
                    area = cursor.getString(4);
                    bean.setCity(city);
                    bean.setProvince(province);
                    bean.setArea(area);
                }
            }
            // This closes whichever cursor the variable holds last: the regions cursor after a
            // prefix match, or the phones cursor when nothing matched.
            cursor.close();
        } else {
            //第二步：不是手机号码时，只判断110、120等三位特殊号码，结果中不填写任何信息
            int length = number.length();
            // Whatever the length or value, no branch here sets a field, so a number that is not a
            // mobile number returns an empty bean.
            switch (length) {
                case 3:
                    if ("110".equals(number)) {
                        break;
                    }
                    "120".equals(number);
                    break;
            }
        }
        // The database is closed only after all cursors are done, and the bean is returned whether
        // or not anything was found.
        database.close();
        return bean;
    }
}
