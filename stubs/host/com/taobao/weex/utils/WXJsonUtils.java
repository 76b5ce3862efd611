// Stand-in for the uni-app/Weex host API: JSON output, handed on to fastjson.
package com.taobao.weex.utils;

import com.alibaba.fastjson.JSON;

public class WXJsonUtils {

    public static String fromObjectToJSONString(Object obj) {
        return JSON.toJSONString(obj);
    }
}
