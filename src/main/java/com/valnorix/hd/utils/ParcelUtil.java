/*
 * Converts request parameters between a Bundle and a list of NameValuePair, in both directions.
 */
package com.valnorix.hd.utils;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParcelUtil {

    /**
     * A null bundle gives an empty list. Values are read with getString, so a key holding a
     * non-String value comes out with a null value.
     */
    public static List<NameValuePair> makeNameValuePairs(Bundle params) {
        List<NameValuePair> lists = new ArrayList<NameValuePair>();
        if (params != null) {
            Set<String> set = params.keySet();
            for (String key : set) {
                lists.add(new BasicNameValuePair(key, params.getString(key)));
            }
            return lists;
        } else {
            return lists;
        }

    }

    public static Parcelable makeParcelAble(List<NameValuePair> pairs) {
        Bundle bundle = new Bundle();
        if (pairs != null) {
            for (NameValuePair pair : pairs) {
                String name = pair.getName();
                // Paging keys are dropped so the saved parameters do not fix a page position. A
                // repeated name keeps the last value.
                if (!"offset".equals(name) && !"page".equals(name) && !"limit".equals(name)) {
                    bundle.putString(pair.getName(), pair.getValue());
                }

            }
        }
        return bundle;
    }

}
