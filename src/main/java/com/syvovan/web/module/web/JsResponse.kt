/*
 * Builds the JSON text returned to a page as an object with code and data. dataReplace is used as
 * data when non-null; otherwise the data JSONObject is used. With nothing set, the result is
 * {"code":0,"data":{}}.
 */
package com.syvovan.web.module.web

import com.alibaba.fastjson.JSONObject

class JsResponse (var code: Int = 0, var data: JSONObject = JSONObject(), var dataReplace:Any? = null) {

    override fun toString(): String {
       val jsonObject = JSONObject()
        if (dataReplace != null){
            jsonObject["code"] = code
            jsonObject["data"] = dataReplace
        }else{
            jsonObject["code"] = code
            jsonObject["data"] = data
        }

        return jsonObject.toJSONString()
    }
}
