/*
 * Sends single, test and batch SMS messages, and reads the SMS account details and public
 * templates from the cloud. A send goes to a third-party SMSServiceProvider registered with the
 * plugin agent, or to the market API client when none is registered. Each public send first checks
 * the license and the MarketConfig switches, then picks a route: single and test sends use the
 * first provider whose selector accepts the number, and batch sends use the single registered
 * provider. Market sends need a MarketApiClient built from the app key and secret in MarketConfig.
 * getToken refreshes and saves that key and secret on demand, and also on a background thread
 * after each passport login. Send results are submitted to MetricRegistry as SMSMessage records.
 */
package com.fr.base.sms;

import com.fr.base.passport.FinePassportListenerAdapter;
import com.fr.base.passport.FinePassportManager;
import com.fr.base.top.MarketApiClient;
import com.fr.base.top.MarketServiceToken;
import com.fr.base.top.exception.ApiException;
import com.fr.base.top.impl.DefaultMarketApiResponse;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.config.Configuration;
import com.fr.config.MarketConfig;
import com.fr.general.CloudCenter;
import com.fr.general.ComparatorUtils;
import com.fr.intelli.record.Focus;
import com.fr.intelli.record.MetricRegistry;
import com.fr.intelli.record.Original;
import com.fr.json.JSON;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;
import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.log.message.SMSMessage;
import com.fr.plugin.injectable.PluginModule;
import com.fr.privilege.PrivilegeConfig;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.ObjectHolder;
import com.fr.stable.fun.SMSServiceProvider;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.transaction.Configurations;
import com.fr.transaction.Worker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 短信模块，业务入口类。
 * <p>
 * 支持三方短信：优先使用三方，如果没有三方则使用官方。
 */
@EnableMetrics
public class SMSManager {
    public static final String ID_SMS = "com.fr.base.sms";
    private static final String PUBLIC_MODEL_KEY = "publicModel";
    private static final String BALANCE_KEY = "balance";
    /**
     * A single worker thread, so token fetches triggered by logins run one at a time and off the
     * login caller's thread; it is static, so every instance shares it, including one created
     * after reset.
     */
    private static ExecutorService fetchToken = Executors.newSingleThreadExecutor(new NamedThreadFactory("SMSManager"));
    /**
     * volatile so the double-checked locking in getInstance hands out a fully constructed
     * instance; reset sets it back to null.
     */
    private static volatile SMSManager smsManager;

    /**
     * Lazily creates the instance under the class lock; because the constructor registers a
     * passport listener, each newly created instance, for example after reset, adds one more
     * listener.
     */
    public static SMSManager getInstance() {
        if (smsManager == null) {
            synchronized (SMSManager.class) {
                if (smsManager == null) {
                    smsManager = new SMSManager();
                }
            }
        }
        return smsManager;
    }

    private SMSManager() {
        registerListener();
    }

    private void registerListener() {
        //登录成功后线程将会被激活进行异步获取token
        FinePassportManager.getInstance().addPassportListener(
                new FinePassportListenerAdapter() {
                    @Override
                    public void onLoginSuccess() {
                        // The token fetch is queued rather than run inline, so the network request
                        // in getToken and its configuration write do not block the login callback.
                        fetchToken.execute(new Runnable() {
                            @Override
                            public void run() {
                                getToken();
                            }
                        });
                    }
                });
    }

    /**
     * 短信服务是否开启
     */
    public static boolean isSMSEnable() {
        // Requires license support for SMS and both MarketConfig switches on; unlike
        // isSMSServiceDisabled it logs nothing when the license lacks support.
        if (!VT4FR.SmsMessage.isSupport()) {
            return false;
        }

        return MarketConfig.getInstance().isSMSOpen() && MarketConfig.getInstance().isSMSAppEnable();
    }

    /**
     * Inverse of isSMSEnable, but also logs a RegistEditionException when the license lacks SMS
     * support; every public send path calls it before doing anything else.
     */
    private static boolean isSMSServiceDisabled() {
        if (!VT4FR.SmsMessage.isSupport()) {
            RegistEditionException e = new RegistEditionException(VT4FR.SmsMessage);
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return true;
        }

        return !MarketConfig.getInstance().isSMSOpen() || !MarketConfig.getInstance().isSMSAppEnable();
    }

    private static Set<SMSServiceProvider> others() {
        // All SMSServiceProvider plugins known to the extra-class agent; the send methods treat an
        // empty set as the signal to use the market service.
        return ((ExtraClassManagerProvider) PluginModule.ExtraCore.getAgent()).getArray("SMSServiceProvider");
    }

    private MarketApiClient getSMSApiClient() {
        // The && short-circuits, so a new token is fetched (and saved) only when the stored one is
        // unavailable; null is returned when both the stored and the fetched token are
        // unavailable.
        if (!MarketConfig.getInstance().isSMSTokenAvailable() && !getToken().isAvailable()) {
            FineLoggerFactory.getLogger().error("can not fetch sms token.");
            return null;
        }
        //构造sms请求客户端
        return new MarketApiClient(MarketConfig.getInstance().getSmsAppKey(), MarketConfig.getInstance().getSmsAppSecret());
    }

    /**
     * 发送测试模板短信
     *
     * @param recNum 接收号码
     */
    public JSONObject sendTestSMS(String recNum) throws ApiException {
        if (isSMSServiceDisabled()) {
            return JSONObject.create();
        }

        // Third-party providers take precedence; with several registered, the iteration order of
        // the set decides which accepting provider is tried first, and if none accepts the number
        // an empty object is returned without sending.
        Set<SMSServiceProvider> providers = others();
        if (providers.isEmpty()) {   // 官方短信发送
            return sendMarketTestSMS(recNum);

        } else {                    // 三方短信发送
            for (SMSServiceProvider smsServiceProvider : providers) {
                if (smsServiceProvider.selector().accept(ObjectHolder.wrap(recNum))) {
                    return sendThirdTestSMS(recNum, smsServiceProvider);
                }
            }
        }

        return JSONObject.create();
    }

    /**
     * Returns an empty object when no client can be built, JSONObject.EMPTY when the response is
     * null or not marked for recording, and otherwise the parsed reply; a metric record is
     * submitted only when a reply was parsed.
     */
    private JSONObject sendMarketTestSMS(String recNum) throws ApiException {
        try {
            //构造sms请求客户端
            MarketApiClient client = getSMSApiClient();
            if (client == null) {
                return JSONObject.create();
            }

            //测试号码
            SendTestSMSRequest tc = new SendTestSMSRequest()
                    .setRecNum(recNum)
                    .setTemplateCode(SMSTemplateSelector.convertTemplateId("18", recNum));
            DefaultMarketApiResponse response = client.execute(tc);
            JSONObject jsonO = JSONObject.EMPTY;

            // Replies the response says should not be recorded are neither parsed nor logged,
            // leaving the result EMPTY.
            if (response != null && response.shouldRecord()) {
                jsonO = (JSONObject) JSONFactory.createJSON(JSON.OBJECT, response.getResponse());
                if (jsonO != null) {
                    String status = jsonO.optString("status");
                    String msg = jsonO.optString("msg");

                    boolean isSuccess = "success".equals(status);
                    // Test sends are logged under the root manager's name as the header, with the
                    // localized test text as the content.
                    MetricRegistry.getMetric().submit(SMSMessage.build(
                            PrivilegeConfig.getInstance().getRootManagerName(),
                            recNum,
                            InterProviderFactory.getProvider().getLocText("Fine-Core_SMS_Test"),
                            isSuccess, msg));

                } else {
                    jsonO = JSONObject.EMPTY;
                }
            }

            return jsonO;
        } catch (JSONException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return JSONObject.create();
        }
    }

    /**
     * Logs the provider's test result under the root manager's name and returns the provider's own
     * content; a null response gives an empty object and no log entry, and exceptions from
     * sendTest are not caught.
     */
    private JSONObject sendThirdTestSMS(String recNum, SMSServiceProvider smsServiceProvider) {
        SMSServiceProvider.Response response = smsServiceProvider.sendTest(recNum);

        if (response != null) {
            // 添加日志
            String status = response.getStatus();
            String msg = response.getMsg();

            boolean isSuccess = "success".equals(status);
            MetricRegistry.getMetric().submit(SMSMessage.build(
                    PrivilegeConfig.getInstance().getRootManagerName(),
                    recNum,
                    InterProviderFactory.getProvider().getLocText("Fine-Core_SMS_Test"),
                    isSuccess, msg));

            return response.getContent();
        } else {
            return JSONObject.create();
        }
    }

    /**
     * 发送短信
     *
     * @param templateId 模版id
     * @param recNum     接收号码
     * @param param      接收内容
     * @param header     标识号
     * @return 是否成功
     */
    public boolean sendSMS(String templateId, String recNum, JSONObject param, String header) throws Exception {
        // Delegates with writeLog set to true, so the market route records the outcome.
        return sendSMS(templateId, recNum, param, header, true);
    }

    /**
     * 发送短信, 不记录日志.
     *
     * @param templateId 模版id
     * @param recNum     接收号码
     * @param param      接收内容
     * @param header     标识号
     * @return 是否成功
     */
    public boolean sendSMSWithoutRecord(String templateId, String recNum, JSONObject param, String header) throws Exception {
        return sendSMS(templateId, recNum, param, header, false);
    }


    /**
     * 发送短信
     *
     * @param templateId 模版id
     * @param recNum     接收号码
     * @param param      接收内容
     * @param header     标识号
     * @param writeLog   是否记录日志
     * @return 是否成功
     */
    public boolean sendSMS(String templateId, String recNum, JSONObject param, String header, boolean writeLog) throws Exception {
        // recordFunction runs only after this check, so attempts made while SMS is disabled are
        // not counted as feature use.
        if (isSMSServiceDisabled()) {
            return false;
        }

        // 记录功能使用
        recordFunction();
        
        // Same routing as sendTestSMS: no providers means the market service, otherwise the first
        // provider whose selector accepts the number; false when none accepts.
        Set<SMSServiceProvider> providers = others();
        if (providers.isEmpty()) {   // 官方短信发送
            return sendMarketSMS(templateId, recNum, param, header, writeLog);
        } else {                    // 三方短信发送
            for (SMSServiceProvider smsServiceProvider : providers) {
                if (smsServiceProvider.selector().accept(ObjectHolder.wrap(recNum))) {
                    // This route is given no writeLog flag, so the third-party reply is recorded
                    // even for sendSMSWithoutRecord.
                    return sendThirdSMS(templateId, recNum, param, header, smsServiceProvider);
                }
            }
        }

        return false;
    }
    
    /**
     * The template code is derived from templateId and the number before the request is built. Any
     * exception while building the client or executing the request is recorded as a failed
     * SMSMessage whatever writeLog says, and response stays null, so false is returned. Otherwise
     * success means the parsed status is exactly "success".
     */
    private boolean sendMarketSMS(String templateId, String recNum, JSONObject param, String header, boolean writeLog) throws Exception {
        DefaultMarketApiResponse response = null;

        //选择合适的模板
        String templateCode = SMSTemplateSelector.convertTemplateId(templateId, recNum);

        try {
            //构造sms请求客户端
            MarketApiClient client = getSMSApiClient();
            if (client == null) {
                return false;
            }

            SendSMSRequest tc = new SendSMSRequest()
                    .setTemplateCode(templateCode)
                    .setParam(param)
                    .setRecNum(recNum);
            response = client.execute(tc);
        } catch (Exception e) {
            MetricRegistry.getMetric().submit(
                    SMSMessage.build(header, recNum, param.toString(), false, e.getMessage()));
        }

        // A null or non-recordable response falls through to false with no log entry beyond any
        // exception record above.
        if (response != null && response.shouldRecord()) {

            JSONObject result = (JSONObject) JSONFactory.createJSON(JSON.OBJECT,
                    response.getResponse());

            // A reply that parses to null counts as a failure, logged with an empty message when
            // writeLog is set.
            if (result == null) {
                if (writeLog) {
                    MetricRegistry.getMetric().submit(SMSMessage.build(header, recNum, param.toString(),
                            false, ""));
                }

                return false;
            }

            String status = result.optString("status");
            String msg = result.optString("msg");

            boolean isSuccess = "success".equals(status);
            if (writeLog) {
                MetricRegistry.getMetric().submit(SMSMessage.build(header, recNum, param.toString(),
                        isSuccess, msg));
            }

            return isSuccess;
        }

        return false;    
    }

    /**
     * Wraps the one number, header and parameter in one-element lists so the send listeners see
     * the same shapes as in a batch send. The provider's mapping turns templateId into its own
     * template key; an id missing from the mapping becomes null and is passed on as it is.
     */
    private boolean sendThirdSMS(String templateId, String recNum, JSONObject param, String header, SMSServiceProvider smsServiceProvider) {
        List<String> numList = new ArrayList<String>();
        numList.add(recNum);
        List<String> headerList = new ArrayList<String>();
        headerList.add(header);
        JSONArray jsonArray = (JSONArray) JSONFactory.createJSON(JSON.ARRAY);
        jsonArray.put(param);

        Map<String, String> mapping = smsServiceProvider.mapping();
        String mobileType = mapping.get(templateId);

        // Before-listeners always fire; after-listeners fire only when send returns, because a
        // thrown exception is recorded as a failure and returns false before reaching them.
        SMSContext.fireBeforeSendSmsListeners(mobileType, numList, jsonArray, headerList);

        SMSServiceProvider.Response response = null;

        try {
            response = smsServiceProvider.send(mobileType, recNum, param, header);
        } catch (Exception e) {
            MetricRegistry.getMetric().submit(
                    SMSMessage.build(header, recNum, param.toString(), false, e.getMessage()));
            return false;
        }

        SMSContext.fireAfterSendSmsListeners(mobileType, numList, jsonArray, headerList, response);

        // A null response returns false without any metric record.
        if (response != null) {
            // 添加日志
            String status = response.getStatus();
            String msg = response.getMsg();

            boolean isSuccess = "success".equals(status);
            MetricRegistry.getMetric().submit(SMSMessage.build(header, recNum, param.toString(),
                    isSuccess, msg));

            return isSuccess;
        }

        return false;
    }

    @Focus(id = "com.fr.market.sms", text = "FR-Engine_Func-SMS", source = Original.EMBED)
    private void recordFunction() {
    }

    /**
     * 发送短信
     *
     * @param templateId 模版id
     * @param templateValueInfo json格式的模版中的字段信息,模版中没有的参数忽略。
     * 例如模版：templateId="TPL_87559",内容为：您好，您的年薪是：#salary# ，不少呀!
     * 则templateVaulueInfo={"salary":"68000"} 对应的是模版中的#salary#
     * @param recNum 手机号码
     * @param header 标识
     */
    public void sendSMS(String templateId, JSONObject templateValueInfo, String recNum, String header) throws Exception {
        // Forwards to the four-argument sendSMS with the arguments reordered; its boolean result
        // is not passed back.
        sendSMS(templateId, recNum, templateValueInfo, header);
    }

    /**
     * 发送短信
     *
     * @param templateId 模版id
     * @param templateValueInfo json格式的模版中的字段信息,模版中没有的参数忽略。
     * 例如模版：templateId="TPL_87559",内容为：您好，您的年薪是：#salary# ，不少呀!
     * 则templateVaulueInfo={"salary":"68000"} 对应的是模版中的#salary#
     * @param recNum 手机号码
     * @param header 标识
     */
    public void sendSMS(String templateId, Map<String, String> templateValueInfo, String recNum, String header) throws Exception {
        // The map is first copied into a JSONObject; a null map becomes an empty object, so the
        // template gets no values.
        sendSMS(templateId, recNum, parseMapToJSONObject(templateValueInfo), header);
    }

    /**
     * 发送短信
     *
     * @param templateId 模版id
     * @param recNum 手机号码
     * @param templateValueInfo json格式的模版中的字段信息,模版中没有的参数忽略。
     * 例如模版：templateId="TPL_87559",内容为：您好，您的年薪是：#salary# ，不少呀!
     * 则templateVaulueInfo={"salary":"68000"} 对应的是模版中的#salary#
     * @param header 标识
     */
    public void sendSMS(String templateId, String recNum, Map<String, String> templateValueInfo, String header) throws Exception {
        sendSMS(templateId, recNum, parseMapToJSONObject(templateValueInfo), header);
    }

    /**
     * 向对应的手机号码发送信息
     *
     * @param templateId 模版id
     * @param templateValueInfo json格式的模版中的字段信息,模版中没有的参数忽略。
     * 例如模版：templateId="TPL_87559",内容为：您好，您的年薪是：#salary# ，不少呀!
     * 则templateVaulueInfo={"salary":"68000"} 对应的是模版中的#salary#
     * @param recNum 手机号码
     */
    public void sendSMSByMobile(String templateId, JSONObject templateValueInfo, String recNum) throws Exception {
        // Sends with a null header, which also becomes the header of the logged record.
        sendSMS(templateId, recNum, templateValueInfo, null);
    }

    /**
     * 向对应的手机号码发送信息
     *
     * @param templateId 模版id
     * @param templateValueInfo json格式的模版中的字段信息,模版中没有的参数忽略。
     * 例如模版：templateId="TPL_87559",内容为：您好，您的年薪是：#salary# ，不少呀!
     * 则templateVaulueInfo={"salary":"68000"} 对应的是模版中的#salary#
     * @param recNum 手机号码
     */
    public void sendSMSByMobile(String templateId, Map<String, String> templateValueInfo, String recNum) throws Exception {
        sendSMS(templateId, recNum, templateValueInfo, null);
    }

    /**
     * 批量发送短信。
     *
     * @param templateId 模版id
     * @param jsonArray json格式key:value数组
     * (例如模版TPL_87559名字叫"name"，报名人数叫"PersonNum"，活动在"address"举行，活动时长叫做"duration" 模版内容如下：<p>
     * [Fine_Report] 尊敬的#name#，#personNum#已经报名参加了新产品活动，将在#address#举行,时间为#duration#。 </p>
     * jsonArray中的数据为：{"name":"OP","PersonNum":"5","address":"SH","duration":"2小时"},
     * {"name":"PM","PersonNum":"55","address":"JY","duration":"2小时"},
     * {"name":"QA","PersonNum":"35","address":"SH","duration":"4小时"}, ...)
     * @param mobiles 电话号码 (无序)
     * @param userNames 用户简称 (无序)
     */
    public boolean batchSendSMS(String templateId, JSONArray jsonArray, List<String> mobiles,
                                List<String> userNames) throws JSONException {
        // Sends only when userNames is non-null, passing the arguments in the order of the
        // (templateId, mobiles, jsonArray, headers) overload; null userNames returns false without
        // sending.
        if (userNames != null) {
            return batchSendSMS(templateId, mobiles, jsonArray, userNames);
        }
        return false;
    }

    /**
     * 批量发送短信。
     *
     * @param templateId 模版id
     * @param templateValueInfo key:value数组
     * (例如模版TPL_87559名字叫"name"，报名人数叫"PersonNum"，活动在"address"举行，活动时长叫做"duration" 模版内容如下：<p>
     * [Fine_Report] 尊敬的#name#，#personNum#已经报名参加了新产品活动，将在#address#举行,时间为#duration#。 </p>
     * templateValueInfo中的数据为：{"name":"OP","PersonNum":"5","address":"SH","duration":"2小时"},
     * {"name":"PM","PersonNum":"55","address":"JY","duration":"2小时"},
     * {"name":"QA","PersonNum":"35","address":"SH","duration":"4小时"}, ...)
     * @param mobiles 电话号码 (无序)
     * @param userNames 用户简称 (无序)
     */
    public boolean batchSendSMS(String templateId, List<Map<String, String>> templateValueInfo,
                                List<String> mobiles, List<String> userNames) throws Exception {
        // A null templateValueInfo gives an empty parameter array; each map becomes one JSONObject
        // in list order, so entry i is logged beside mobiles.get(i).
        if (mobiles == null) {
            return false;
        }

        JSONArray jsonArray = JSONArray.create();
        if (templateValueInfo != null) {
            for (Map<String, String> map : templateValueInfo) {
                jsonArray.put(parseMapToJSONObject(map));
            }
        }

        return batchSendSMS(templateId, mobiles, jsonArray, userNames);
    }

    /**
     * Copies each entry into a new JSONObject; a null map yields an empty object.
     */
    private JSONObject parseMapToJSONObject(Map<String, String> map) throws Exception {
        JSONObject jsonObject = JSONObject.create();
        if (map == null) {
            return jsonObject;
        }

        for (Map.Entry<String, String> entry : map.entrySet()) {
            jsonObject.put(entry.getKey(), entry.getValue());
        }

        return jsonObject;
    }

    /**
     * 批量发送
     *
     * @param templateId 模版id 对应的字段信息
     * @param jsonArray 数组的参数映射
     * @param mobileNum 手机号
     * @param headers 标识号
     * @return 发送是否成功
     */
    public boolean batchSendSMS(String templateId, List<String> mobileNum, JSONArray jsonArray, List<String> headers) throws JSONException {
        if (mobileNum == null || isSMSServiceDisabled()) {
            return false;
        }

        recordFunction();

        // Unlike single sends, a batch does not match numbers against provider selectors; it uses
        // whichever one provider getSingle returns, and falls back to the market service when that
        // is null.
        SMSServiceProvider smsServiceProvider = (SMSServiceProvider) ((ExtraClassManagerProvider) PluginModule.ExtraCore.getAgent())
                .getSingle("SMSServiceProvider");

        if (smsServiceProvider == null) {  // 官方短信发送
            return batchSendMarketSMS(templateId, mobileNum, jsonArray, headers);

        } else {                           // 三方短信发送
            return batchSendThirdSMS(templateId, mobileNum, jsonArray, headers, smsServiceProvider);
        }
    }


    /**
     * templateId is used as the template code directly, with no per-number conversion as in a
     * single send. Exceptions are only logged, leaving response null, so false is returned and
     * nothing is recorded.
     */
    private boolean batchSendMarketSMS(String templateId, List<String> mobileNum, JSONArray jsonArray, List<String> headers) throws JSONException {
        DefaultMarketApiResponse response = null;
        try {
            //构造sms请求客户端
            MarketApiClient client = getSMSApiClient();
            if (client == null) {
                return false;
            }

            BatchSendSMSRequest tc = new BatchSendSMSRequest()
                    .setMobile(mobileNum)
                    .setParam(jsonArray)
                    .setTemplateCode(templateId);
            response = client.execute(tc);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        if (response != null && response.shouldRecord()) {
            JSONObject result = (JSONObject) JSONFactory.createJSON(JSON.OBJECT, response.getResponse());
            String status = result.optString("status");

            // With status "part" each number is logged with its own outcome from data[i], success
            // meaning a code present and equal to 0, and the method returns false. Example: two
            // numbers with data [{code:0},{code:5,msg:m}] log a success, then a failure with m,
            // and return false.
            if (ComparatorUtils.equals(status, "part")) {
                JSONArray data = result.optJSONArray("data");
                for (int i = 0; i < mobileNum.size(); i++) {
                    // A header or parameter missing for index i is logged as an empty string, so
                    // shorter lists are tolerated; three numbers with two headers give the third
                    // an empty header.
                    String headInfo = headers == null || headers.size() < i + 1 ? StringUtils.EMPTY : headers.get(i);
                    String jsonInfo = jsonArray == null || jsonArray.length() < i + 1 ? StringUtils.EMPTY : jsonArray.get(i).toString();

                    JSONObject objectInfo = data.optJSONObject(i);
                    boolean isSuccess = objectInfo.has("code") && objectInfo.optInt("code") == 0;
                    String msg = objectInfo.optString("msg");

                    //部分发送成功时，对每条日志单独记录
                    MetricRegistry.getMetric().submit(SMSMessage.build(headInfo, mobileNum.get(i), jsonInfo, isSuccess, msg));
                }
                return false;
            } else {
                // Any status other than "part" logs every number with the same outcome and
                // message, and the method returns true only when status is "success".
                for (int i = 0; i < mobileNum.size(); i++) {
                    String headInfo = headers == null || headers.size() < i + 1 ? StringUtils.EMPTY : headers.get(i);

                    String jsonInfo = jsonArray == null || jsonArray.length() < i + 1 ? StringUtils.EMPTY : jsonArray.get(i).toString();
                    boolean isSuccess = "success".equals(status);
                    String msg = result.optString("msg");
                    MetricRegistry.getMetric().submit(SMSMessage.build(headInfo, mobileNum.get(i), jsonInfo, isSuccess, msg));
                }
                return "success".equals(status);
            }
        }
        return false;
    }

    // 三方短信批量发送
    private boolean batchSendThirdSMS(String templateId, List<String> mobileNum, JSONArray jsonArray, List<String> headers,
                                      SMSServiceProvider smsServiceProvider) {
        // The provider receives the template content looked up from the cloud, which is empty
        // when not logged in or not found, as for an id that is no number.
        String template;
        try {
            template = getOfficialSMSContent(Integer.parseInt(templateId));
        } catch (NumberFormatException e) {
            template = StringUtils.EMPTY;
        }
        // getOfficialSMSContent makes its cloud requests, a token fetch and an account request,
        // before any listener fires or any message is sent.
        SMSContext.fireBeforeSendSmsListeners(template, mobileNum, jsonArray, headers);

        SMSServiceProvider.Response response = null;

        try {
            // A provider exception is only logged; response stays null, the after-listeners still
            // fire with null, and false is returned.
            response = smsServiceProvider.batchSendSMS(template, mobileNum, jsonArray, headers);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        SMSContext.fireAfterSendSmsListeners(template, mobileNum, jsonArray, headers, response);

        // Results are logged only when mobileNum and headers have the same size; each number gets
        // the shared status and message, with the whole jsonArray text as its content.
        if (response != null && mobileNum.size() == headers.size()) {
            for (int i = 0; i < mobileNum.size(); i++) {
                // 添加日志
                String status = response.getStatus();
                String msg = response.getMsg();

                boolean isSuccess = "success".equals(status);
                MetricRegistry.getMetric().submit(SMSMessage.build(headers.get(i), mobileNum.get(i), jsonArray.toString(), isSuccess, msg));
            }
            return "success".equals(response.getStatus());
        }

        return false;
    }

    /**
     * Clears the singleton so the next getInstance builds a new one; this does not remove the
     * listener registered by the old instance or stop fetchToken.
     */
    public static void reset() {
        smsManager = null;
    }

    /**
     * 请求账号信息
     *
     * @return 账号信息
     */
    public JSONObject getSMSAccountInfo() throws Exception {
        //构造sms请求客户端
        MarketApiClient client = getSMSApiClient();
        if (client == null) {
            return JSONObject.create();
        }

        //请求数据
        SMSUserInfoRequest sr = new SMSUserInfoRequest();
        DefaultMarketApiResponse response = client.execute(sr);

        return response == null ? JSONObject.create() :
                (JSONObject) JSONFactory.createJSON(JSON.OBJECT, response.getResponse());
    }

    /**
     * 请求到的账号信息，组装一个JSONObject
     */
    public void dealWithAccountJson(JSONObject result) throws Exception {
        // Fetches and saves a fresh token on every call, so each call makes a token request before
        // the account request; isSMSApplied here reflects only the market token.
        MarketServiceToken token = getToken();
        result.put("isSMSApplied", token.isAvailable());
        if (token.isAvailable()) {
            JSONObject jsonObject = getSMSAccountInfo();
            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null) {
                // a reply without the account tells only whether SMS is applied
                return;
            }
            // accountType is always 0 on this path; balance and testRemain take optDouble and
            // optInt defaults when the reply lacks them.
            result.put("accountType", 0);
            result.put(PUBLIC_MODEL_KEY, data.optJSONArray("public_tpl"));
            result.put("privateModel", data.optJSONArray("private_tpl"));
            result.put(BALANCE_KEY, data.optDouble(BALANCE_KEY));
            result.put("testRemain", data.optInt("testSMSNum"));
            result.put("sign", data.optJSONArray("sign"));
        }
    }

    /**
     * 请求安全token
     */
    private MarketServiceToken getToken() {
        //fetch MarketServiceToken
        MarketServiceToken partnerServiceToken = MarketApiClient.fetchServiceToken(CloudCenter.getInstance().acquireUrlByKind("sms_app", ""));
        saveSmsToken(partnerServiceToken);

        return partnerServiceToken;
    }

    /**
     * 处理请求到的账号信息
     *
     * @return 账号信息
     */
    public Map<String, Object> getAccountInfo() throws Exception {
        MarketServiceToken token = getToken();
        Map<String, Object> result = new HashMap<String, Object>();
        // Unlike dealWithAccountJson, any registered third-party provider counts as applied even
        // without a market token; account details still require the token.
        result.put("isSMSApplied", !others().isEmpty() || token.isAvailable());
        if (token.isAvailable()) {
            JSONObject ret = getSMSAccountInfo();
            JSONObject data = ret.optJSONObject("data");
            if (data == null) {
                // a reply without the account tells only whether SMS is applied
                return result;
            }
            result.put("accountType", 0);
            result.put(PUBLIC_MODEL_KEY, data.optJSONArray("public_tpl"));
            result.put("privateModel", data.optJSONArray("private_tpl"));
            result.put(BALANCE_KEY, data.optDouble(BALANCE_KEY));
            result.put("testRemain", data.optInt("testSMSNum"));
            result.put("sign", data.optJSONArray("sign"));
        }

        return result;
    }

    /**
     * 持久化sms配置
     */
    private void saveSmsToken(final MarketServiceToken token) {
        //配置内容不完整也要保存
        Configurations.update(new Worker() {
            // Both fields are set inside one Configurations.update call that targets MarketConfig.
            @Override
            public void run() {
                MarketConfig.getInstance().setSmsAppKey(token.getAppKey());
                MarketConfig.getInstance().setSmsAppSecret(token.getAppSecret());
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{MarketConfig.class};
            }
        });
    }

    /**
     * 证书是否支持短信功能
     *
     * @return 是否支持
     */
    public boolean isSMSFuncSupport() {
        //判断证书是否支持短信
        return VT4FR.SmsMessage.isSupport();
    }

    private boolean isLogin() {
        // Being logged in means only that a non-empty bbs user name is stored in MarketConfig.
        return StringUtils.isNotEmpty(MarketConfig.getInstance().getBbsUsername());
    }

    /**
     * Errors are logged and whatever was filled in so far is returned, so callers see missing keys
     * rather than exceptions.
     */
    private JSONObject getInfoFormCloud() {
        JSONObject result = JSONObject.create();
        try {
            dealWithAccountJson(result);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return result;
    }

    /**
     * 获取官方公共模板的短信内容
     */
    public String getOfficialSMSContent(int recId) {
        // Returns the content of the first public template whose id equals recId; empty when not
        // logged in, when no template list came back, or when nothing matches. Entries that are
        // not objects are skipped, and an entry without an id reads as 0 through optInt, so a
        // recId of 0 can match it.
        if (!isLogin()) {
            return StringUtils.EMPTY;
        }
        JSONObject result = getInfoFormCloud();
        JSONArray model = result.optJSONArray(PUBLIC_MODEL_KEY);
        if (model == null) {
            return StringUtils.EMPTY;
        }
        for (int i = 0; i < model.length(); i++) {
            JSONObject tmpJo = model.optJSONObject(i);
            if (tmpJo != null
                    && recId == tmpJo.optInt("id")) {
                return tmpJo.optString("content");
            }
        }
        return StringUtils.EMPTY;
    }
}
