/*
 * Checks how JsonRpcRequestParser turns a JSON object with a method name and params into the
 * request model for that method, and how RpcEventFormatter builds the JSON event sent back. The
 * parse helper builds the request text from a method name and a raw params fragment, so each case
 * only changes the params. One parser instance handles every call in a test. The cases cover
 * missing or wrongly shaped params, loose number input, nested values with nulls, and event data
 * of mixed types.
 */
package com.appsflyer.pluginbridge

import com.appsflyer.pluginbridge.model.GenerateInviteLinkRequest
import com.appsflyer.pluginbridge.model.LogEventRequest
import com.appsflyer.pluginbridge.model.SetConsentDataRequest
import com.appsflyer.pluginbridge.model.SetDebugLogRequest
import com.appsflyer.pluginbridge.model.SetUserFbLoginIdRequest
import com.appsflyer.pluginbridge.model.StartRequest
import com.appsflyer.pluginbridge.model.StopRequest
import com.appsflyer.pluginbridge.notifier.RpcEventFormatter
import com.appsflyer.pluginbridge.parser.JsonRpcRequestParser
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JsonRpcRequestParserTest {
    private val parser = JsonRpcRequestParser()

    /**
     * params is inserted raw, not quoted, so callers pass JSON text. The default {} gives an empty
     * object, and "[1]" gives an array where an object is expected.
     */
    private fun parse(method: String, params: String = "{}") = parser.parse("""{"method":"$method","params":$params}""")

    @Test
    fun missingParamsTakeEachMethodsDefaults() {
        // With no params key at all, stop still parses, and shouldStop comes out true.
        assertEquals(StopRequest(shouldStop = true), parser.parse("""{"method":"stop"}"""))
        // When params is an array instead of an object, start falls back to awaitResponse = false.
        assertEquals(StartRequest(awaitResponse = false), parse("start", "[1]"))
        // The method name isDebug maps to SetDebugLogRequest and is read from the isDebug key.
        assertEquals(SetDebugLogRequest(shouldEnable = true), parse("isDebug", """{"isDebug":true}"""))
        // Empty params leave all eight link fields null, while awaitResponse defaults to true.
        assertEquals(GenerateInviteLinkRequest(null, null, null, null, null, null, null, null, awaitResponse = true), parse("generateInviteLink"))
        // The explicit JSON null and the absent keys both stay null; only the false given for
        // hasConsentForDataUsage is carried into the request.
        assertEquals(SetConsentDataRequest(null, false, null, null), parse("setConsentData", """{"isUserSubjectToGDPR":null,"hasConsentForDataUsage":false}"""))
    }

    @Test
    fun fbLoginIdIsReadFromNumbersAndNumericStrings() {
        // fbLoginId accepts a numeric string or a number. Text that is not a number gives 0
        // instead of an error.
        assertEquals(SetUserFbLoginIdRequest(123), parse("setUserFbLoginId", """{"fbLoginId":"123"}"""))
        assertEquals(SetUserFbLoginIdRequest(456), parse("setUserFbLoginId", """{"fbLoginId":456}"""))
        assertEquals(SetUserFbLoginIdRequest(0), parse("setUserFbLoginId", """{"fbLoginId":"abc"}"""))
    }

    @Test
    fun nestedValuesBecomeMapsAndListsWithoutNulls() {
        // Nested objects become maps and arrays become lists. The null array element and the key n
        // with a null value are both dropped, so the expected value has no trace of them.
        val request = parse("logEvent", """{"eventName":"e","eventValues":{"a":{"b":[1,null,{"c":"d"}]},"n":null}}""") as LogEventRequest
        assertEquals(mapOf("a" to mapOf("b" to listOf(1, mapOf("c" to "d")))), request.eventValues)
        // userParams values are turned into strings, so level 3 becomes "3", and a null entry is
        // dropped. An empty channel string is kept as empty and not made null.
        val invite = parse("generateInviteLink", """{"channel":"","userParams":{"level":3,"gone":null}}""") as GenerateInviteLinkRequest
        assertEquals("", invite.channel)
        assertEquals(mapOf("level" to "3"), invite.userParams)
    }

    @Test
    fun eventsAreFormattedWithNestedDataNullsAndStrings() {
        // formatEvent accepts keys and values of any type. The Int key 1 becomes the JSON key "1",
        // the null list entry stays a JSON null, 2.5 stays a number, and the StringBuilder is
        // written as the string "s".
        val event = JSONObject(RpcEventFormatter.formatEvent("onX", mapOf(1 to listOf(null, 2.5, StringBuilder("s")))))
        assertEquals("onX", event.getString("event"))
        assertEquals("""{"1":[null,2.5,"s"]}""", event.getJSONObject("data").toString())
        // Each formatted event carries origin android and a positive timestamp next to event and
        // data.
        assertEquals("android", event.getString("origin"))
        assertTrue(event.getLong("timestamp") > 0)
        // A null data argument gives a data field that is either JSON null or absent, since isNull
        // is true in both cases.
        assertTrue(JSONObject(RpcEventFormatter.formatEvent("onY", null)).isNull("data"))
    }
}
