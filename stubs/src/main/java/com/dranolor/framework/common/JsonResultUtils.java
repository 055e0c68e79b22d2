/*
 * Stand-in for the maker's framework class of the same name, which is not served anywhere: a small
 * replacement holding only what smas uses.
 */
package com.dranolor.framework.common;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.UncheckedIOException;

import javax.servlet.http.HttpServletResponse;

public class JsonResultUtils {

    /**
     * Writes the added entries as one JSON object, as application/json in UTF-8.
     */
    public static void writeResponseDataAsJson(ResponseMapData resData, HttpServletResponse response) {
        response.setContentType("application/json;charset=UTF-8");
        try {
            response.getWriter().write(JSON.toJSONString(resData.getData()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
