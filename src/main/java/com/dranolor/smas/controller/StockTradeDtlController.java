/*
 * Serves three GET endpoints that each read one Redis list, under a key built from a fixed prefix
 * and the request's param, and write it back as JSON under "objList". The trade detail and trade
 * restore endpoints cut their result to the first 100 entries. The trade stream endpoint returns
 * every entry and uses a different JsonUtil conversion. All three read through the same injected
 * RedisUtil, and each writes the response itself.
 */
package com.dranolor.smas.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dranolor.framework.common.JsonResultUtils;
import com.dranolor.framework.common.ResponseMapData;
import com.dranolor.framework.core.controller.BaseController;
import com.dranolor.smas.utils.GenerateKeyFactory;
import com.dranolor.smas.utils.JsonUtil;
import com.dranolor.smas.utils.RedisUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/stocktradedtl")
public class StockTradeDtlController extends BaseController {

    /**
     * The one Redis helper behind all three endpoints; each endpoint picks its list only through
     * the key it builds.
     */
    @Autowired
    private RedisUtil tradeDtlRedisUtil;

    @RequestMapping(value="/gettradedtl", method= RequestMethod.GET)
    public void listTradeDtl(String param, HttpServletRequest request, HttpServletResponse response){
        // The key comes from the prefix "trade_dtl" combined with the caller's param, so the same
        // param always reaches the same list.
        String tradeDtlKey = GenerateKeyFactory.getInstance().generateKey("trade_dtl", param);
        // The end index comes from a separate call for the list size, so the read covers the list
        // as long as it was at that moment, starting from index 0.
        List<Object> tradeDtlList = tradeDtlRedisUtil.listGet(tradeDtlKey, 0, tradeDtlRedisUtil.listGetListSize(tradeDtlKey));
        JSONArray array = JsonUtil.convertList2JsonArray(tradeDtlList);
        // Only the first 100 entries are returned.
        // JSON.toJSON turns the subList view back into a JSONArray.
        if (array.size() > 100) {
            array = (JSONArray)JSON.toJSON(array.subList(0, 100));
        }
        ResponseMapData resData = new ResponseMapData();
        // All three endpoints use the key "objList", so a client reads every response the same
        // way.
        resData.addResponseData("objList", array);
        // The method returns void and writes the JSON straight into the response, so Spring treats
        // the request as handled and renders no view.
        JsonResultUtils.writeResponseDataAsJson(resData, response);
    }

    @RequestMapping(value="/gettraderestore", method= RequestMethod.GET)
    public void listTradeRestore(String param, HttpServletRequest request, HttpServletResponse response){
        String tradeRestoreKey = GenerateKeyFactory.getInstance().generateKey("trade_restore", param);
        List<Object> tradeRestoreList = tradeDtlRedisUtil.listGet(tradeRestoreKey, 0, tradeDtlRedisUtil.listGetListSize(tradeRestoreKey));
        JSONArray array = JsonUtil.convertList2JsonArray(tradeRestoreList);
        // Same cut as the detail endpoint: a list of 250 entries comes back as its first 100.
        if (array.size() > 100) {
            array = (JSONArray)JSON.toJSON(array.subList(0, 100));
        }
        ResponseMapData resData = new ResponseMapData();
        resData.addResponseData("objList", array);
        JsonResultUtils.writeResponseDataAsJson(resData, response);
    }

    @RequestMapping(value="/gettradestream", method= RequestMethod.GET)
    public void listTradeStream(String param, HttpServletRequest request, HttpServletResponse response){
        String tradeStreamKey = GenerateKeyFactory.getInstance().generateKey("trade_stream", param);
        List<Object> tradeStreamList = tradeDtlRedisUtil.listGet(tradeStreamKey, 0, tradeDtlRedisUtil.listGetListSize(tradeStreamKey));
        // This endpoint applies no cap and converts with convertListJsonArray2JsonArray, so the
        // whole list is returned whatever its length.
        JSONArray array = JsonUtil.convertListJsonArray2JsonArray(tradeStreamList);
        ResponseMapData resData = new ResponseMapData();
        resData.addResponseData("objList", array);
        JsonResultUtils.writeResponseDataAsJson(resData, response);
    }
}
