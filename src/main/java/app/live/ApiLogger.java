/*
 * Builds request and page log records as JSON objects, buffers them in the shared App.pendingLogs
 * array, and posts batches of them to a log endpoint. saveLog calls buildLogObject, which combines
 * the caller's request details with app-wide state such as edition flags, market, build flags and
 * device data, then appends the record to the buffer and creates the buffer on first use.
 * uploadLogs wraps a given array under the "__logs__" key and posts it. When a callback counts as
 * success, dropSent trims the sent records from the front and clears the shared buffer only if
 * that same array is now empty. In debug builds buildLogObject also turns the API path into a
 * readable label through getApiDescription.
 */
package app.live;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.prisavan.ApiEnvironment;
import com.prisavan.App;
import com.prisavan.activities.MainActivity;
import com.tencent.imsdk.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

/**
 * 阿里云日志工具类
 */
public class ApiLogger {

    /**
     * 阿里云日志基础参数设置
     */
    public static JSONObject buildLogObject(Context mContext, String level, String operationType,
                                            String appPageName, String appPageStayTime, String path,
                                            String parameter, String statusCode, String errorMessage,
                                            String exception, String requestHandleTime, String requestSize,
                                            String responseSize, String serviceLatency, String apiPath) {
        // The object is returned even when a put fails part way through, so callers always get a
        // non-null record. That record may hold only the keys written before the failure.
        JSONObject obj = new JSONObject();
        try {
            // On Android's org.json, put with a null value removes the key instead of storing
            // null. Any null string argument below therefore just leaves its key out of the
            // record.
            obj.put("Level", level);
            obj.put("Market", App.market);
            // Edition code: the checks run in order and the first true one wins. If the cloud
            // check and a later check are both true, the code is "1". When no check is true, the
            // code stays "3".
            String projectBelong = "3";
            if (MainActivity.isCloudEdition()) {
                projectBelong = "1";
            } else if (MainActivity.isTfwEdition()) {
                projectBelong = "2";
            } else if (MainActivity.isSpecialEdition() || MainActivity.isClassroomEdition()) {
                // The special and classroom editions share code "0". They are reached only when
                // neither the cloud nor the tfw check is true.
                projectBelong = "0";
            }
            obj.put("Projectbelong", projectBelong);
            // The app id here is a fixed literal, not read from the running package, so every
            // record carries the same value whatever package id the app is installed under.
            obj.put("appId", "com.cloudquestionbank_bankrecruit");
            // The name is read from a string resource through the passed context. A null mContext
            // throws here, and the outer catch then leaves out every key from this point on.
            obj.put("appName", mContext.getString(R.string.app_name));
            // The version is a constant string, not read from the package info. Records report
            // this value until this line is edited.
            obj.put("appVersion", "2.2.6");
            // The IP lookup has its own catch. A failure there only leaves clientIp out, and the
            // record still gets the device, page and request fields below.
            try {
                obj.put("clientIp", IpUtil.getClientIp());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Brand and model are joined by a single space. For example, brand "Acme" and model
            // "X1" give "Acme X1".
            obj.put("EquipmentType", String.format("%s %s", Build.BRAND, Build.MODEL));
            obj.put("EquipmentID", DeviceInfoUtils.getDeviceId(mContext));
            obj.put("OS", "android");
            // The operation type and page name are stored exactly as passed; no check or default
            // is applied to them.
            obj.put("OperationType", operationType);
            obj.put("AppPageName", appPageName);
            // Null, empty, zero or negative values only leave this key out, and the rest is still
            // written. Integer.valueOf throws on other non-numeric input; the outer catch then
            // swallows it, and every field from here down is missing from the record.
            if (!TextUtils.isEmpty(appPageStayTime) && Integer.valueOf(appPageStayTime) > 0){
                // The original string is stored, not the parsed number: "30" is written as "30",
                // while "0" and "-5" fail the check. A value outside int range, such as
                // "3000000000", also makes Integer.valueOf throw and ends the record in the same
                // way as other bad input.
                obj.put("AppPageStayTime", appPageStayTime);
            }
            // The group name, API label and domain below are filled in only when App.isDebug is
            // set. Release records carry empty strings under those keys, and getApiDescription is
            // not called.
            obj.put("apiGroupName", App.isDebug ? "示例新版接口" : "");
            // In debug builds a null apiPath makes the string switch in getApiDescription throw
            // NullPointerException. The outer catch then ends the record before apiStage and all
            // the request fields.
            obj.put("apiName", App.isDebug ? getApiDescription(apiPath) : "");
            // The stage defaults to "PE". isTest is checked before isYufa, so if both flags are
            // set the stage is "TEST".
            String apiStage = "PE";
            if (ApiEnvironment.isTest) {
                apiStage = "TEST";
            }else if (ApiEnvironment.isYufa) {
                apiStage = "YUFA";
            }
            obj.put("apiStage", apiStage);
            // The HTTP method is fixed, not taken from the request being logged. Every record says
            // POST whatever method the logged call used.
            obj.put("httpMethod", "POST");
            // Path, parameter, status code, error text, exception text, sizes and timings are
            // copied as given strings. Nothing here parses or checks them, so their format is
            // whatever the caller passes.
            obj.put("path", path);
            obj.put("Parameter", parameter);
            obj.put("domain", App.isDebug ? "logapi.example" : "");
            obj.put("statusCode", statusCode);
            obj.put("errorMessage", errorMessage);
            obj.put("exception", exception);
            obj.put("requestHandleTime", requestHandleTime);
            // requestId is always written as an empty string. No value is passed in for it.
            obj.put("requestId", "");
            obj.put("requestSize", requestSize);
            obj.put("responseSize", responseSize);
            obj.put("serviceLatency", serviceLatency);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Sends the given records in one POST and drops them from App.pendingLogs when the upload is
     * treated as successful. Only the "__logs__" put can throw the declared JSONException. Network
     * and server failures arrive through the error callback instead.
     */
    public static void uploadLogs(JSONArray logs) throws JSONException {
        // With no network nothing is posted, and the shared buffer is set to null whether or not
        // logs is that buffer. Records saved so far are therefore dropped from App.pendingLogs
        // rather than kept for a later attempt, and the next saveLog starts a fresh array.
        if (!IpUtil.isNetworkAvailable(App.getAppContext())) {
            App.pendingLogs = null;
            return;
        }
        JSONObject params = new JSONObject();
        // The whole array goes into the request as one value, so one POST carries every record
        // currently in logs.
        params.put("__logs__", logs);
        // The count is taken now, before the asynchronous post, so the callbacks remove exactly
        // the records that went out. Example: 3 records are sent and 2 more are appended to the
        // same array before the reply. The array then holds 5, dropSent removes the first 3, and 2
        // stay. A null logs array throws NullPointerException here.
        final int sent = logs.length();
        // A non-empty App.uploadLogUrl takes priority over the URL from the upLoadLogUrl string
        // resource.
        HttpUtil.post(App.uploadLogUrl.isEmpty() ? x.app().getResources().getString(com.prisavan.R.string.upLoadLogUrl) : App.uploadLogUrl, params, response -> {
            LogUtil.debug("日志", "阿里日志发送成功：");
            // Only the records sent are dropped; those saved by saveLog meanwhile stay buffered.
            dropSent(logs, sent);
        }, error -> {
            // 服务端返回空内容时按发送成功处理
            if (TextUtils.equals("org.json.JSONException: End of input at character 0 of ", error.getMessage())) {
                LogUtil.debug("日志", "阿里日志发送成功！");
                dropSent(logs, sent);
            } else {
                // Nothing is removed on this path. The records stay in the array and are sent
                // again if the same array is passed to uploadLogs later.
                LogUtil.debug("日志", "阿里日志发送失败：" + error.getMessage());
            }
        });
    }

    /** Drops the sent records from the front of logs; the buffer is cleared when none is left. */
    private static void dropSent(JSONArray logs, int sent) {
        // Removing index 0 each time works because the sent records are the oldest ones at the
        // front. Records appended after the post sit behind them and are never touched. With sent
        // = 3 and 5 entries, entries 4 and 5 end up at indexes 0 and 1.
        for (int i = 0; i < sent; i++) {
            logs.remove(0);
        }
        // The identity check leaves a newer buffer alone. If App.pendingLogs was replaced while
        // the post was pending, for example set to null with no network and then recreated by
        // saveLog, emptying the old array does not clear the new one.
        if (logs.length() == 0 && App.pendingLogs == logs) {
            App.pendingLogs = null;
        }
    }

    /**
     * Builds one record from the given fields and appends it to App.pendingLogs. Nothing is sent
     * here, so records stay buffered until a caller passes the buffer to uploadLogs. The
     * parameters go to buildLogObject unchanged and in the same order.
     */
    public static void saveLog(Context mContext, String level, String operationType,
                               String appPageName, String appPageStayTime, String path,
                               String parameter, String statusCode, String errorMessage,
                               String exception, String requestHandleTime, String requestSize,
                               String responseSize, String serviceLatency, String apiPath) {
        // The buffer is created lazily. It is null before the first save, after an upload emptied
        // it, and after uploadLogs found no network.
        if (App.pendingLogs == null) {
            App.pendingLogs = new JSONArray();
        }
        JSONObject logObject = buildLogObject(mContext, level, operationType, appPageName,
                appPageStayTime, path, parameter, statusCode, errorMessage, exception,
                requestHandleTime, requestSize, responseSize, serviceLatency, apiPath);
        // Each record is appended at the end. dropSent relies on this order when it trims sent
        // records from the front.
        App.pendingLogs.put(logObject);
    }

    /**
     * 映射 path 到接口描述
     * @param apiPath 请求路径（如 "/userInfo/wxlogin"）
     * @return 对应的接口描述文字，未知路径原样返回
     */
    private static String getApiDescription(String apiPath) {
        // A Java string switch matches by hashCode and then equals, so a path must match exactly,
        // including case and the leading slash. "/userInfo/wxLogin" and "userInfo/wxlogin" both
        // fall to the default. Labels take the form of a bracketed group tag followed by an action
        // name.
        switch (apiPath) {
            // This label holds only the group tag, like the one for "/question/questioncorrection"
            // further down, so the debug apiName shows just the group for these paths.
            case "/userInfo/getYTKRegistrationAgreement":
                return "【登录_注册】";
            case "/userInfo/applogin":
                return "【登录_注册】app密码登录";
            case "/wx/wxauthorization":
                return "【登录_注册】h5授权登录";
            case "/userInfo/uuidlogin":
                return "【登录_注册】uuid登录";
            case "/userInfo/refreshSession":
                return "【登录_注册】刷新会话有效期";
            case "/userInfo/wxlogin":
                return "【登录_注册】微信二维码登录";
            case "/mini-program/WXProgramlogin":
                return "【登录_注册】微信小程序登录";
            case "/bindThird/thirdauth":
                return "【登录_注册】微信登录";
            case "/mini-program/wxLoginByPhone":
                return "【登录_注册】手机号绑定登录微信小程序";
            case "/userInfo/GetGVRP":
                return "【登录_注册】新官网_获取注册协议";
            case "/userInfo/GetPrivacyPolicy":
                return "【登录_注册】新官网_获取隐私政策";
            case "/userInfo/getLocalMobileAndRegister":
                return "【登录_注册】本机号码一键登录或注册";
            case "/userInfo/checkUserOnline":
                return "【登录_注册】检查同时在线";
            // The SMS steps are numbered in the labels, not by case order: getrandom is step one,
            // checkverifycode step two, sendsms step three and checksms step four. Case order has
            // no effect on matching.
            case "/userInfo/getrandom":
                return "【登录_注册】短信注册登录验证_第一步_获取random";
            case "/userInfo/sendsms":
                return "【登录_注册】短信注册验证_第三步_发送短信验证码";
            case "/userInfo/checkverifycode":
                return "【登录_注册】短信注册验证_第二步_验证图片验证码";
            case "/userInfo/checksms":
                return "【登录_注册】短信注册验证_第四步_验证短信验证码并注册登录";
            // The binding steps are likewise listed as one, three, two. Each path maps only to its
            // own label, so the order of cases can change without changing any result.
            case "/bindThird/bindinguser_step1":
                return "【登录_注册】第三方登录_绑定示例账号_第一步";
            case "/bindThird/bindinguser_step3":
                return "【登录_注册】第三方登录_绑定示例账号_第三步";
            case "/bindThird/bindinguser_step2":
                return "【登录_注册】第三方登录_绑定示例账号_第二步";
            case "/bindThird/bindingWXnuser":
                return "【登录_注册】绑定示例账号_无短信验证";
            case "/findPwd/sendinfo":
                return "【登录_注册】自助找回密码步骤2发送短信验证码";
            case "/findPwd/checkcode":
                return "【登录_注册】自助找回密码步骤3验证短信验证码";
            case "/findPwd/resetpwd":
                return "【登录_注册】自助找回密码步骤4重置密码";
            case "/findPwd/finduser":
                return "【登录_注册】自助找回密码步骤_查找用户";
            case "/mini-program/getWXProgramBingPhone":
                return "【登录_注册】获取微信小程序绑定手机号";
            case "/userInfo/getYTKPrivacyAgreement":
                return "【登录_注册】获取新隐私协议_范例题库";
            case "/userInfo/GetregistrationAgreement":
                return "【登录_注册】获取注册协议";
            case "/userInfo/tryUsing":
                return "【登录_注册】获取试用账号";
            case "/userInfo/leavemobile":
                return "【登录_注册】页面留下用户手机号码_自动注册分配客服";
            case "/userInfo/checkPhoneIsRegister":
                return "【登录_注册】验证手机号是否已注册";
            case "/baiduMiniProgram/getUserInfo":
                return "【百度小程序】获取session_key";
            case "/class/getClassPageData":
                return "【班级】获取班级页面数据";
            // Groups follow the feature, not the path prefix. This /live/ path, the /class/ paths
            // around it and some /video/ paths all get the class-group tag.
            case "/live/getLiveModule":
                return "【班级】获取直播模块";
            case "/live/getLiveClassList":
                return "【班级】获取该期直播下的模块列表";
            case "/class/getMyCategoryList":
                return "【班级】获取购买过商品的考试";
            case "/live/getvideocodebychannelnumber_v2":
                return "【班级】读取直播节点相关参数_v2";
            case "/live/getchatroomtoken":
                return "【直播】取聊天室登录用的token";
            case "/video/getkplist":
                return "【动态视频】视频节点获取考点";
            case "/myStudyCenter/findLearningReportList":
                return "【学习报告】获取本考试下所有选择的科目";
            case "/myStudyCenter/findLearningReport":
                return "【学习报告】获取报告详情信息";
            case "/user/xfPay_notify":
                return "【支付结果通知】幸福消金支付结果通知";
            case "/wxpay/unifiedOrder":
                return "【支付】微信支付统一下单";
            case "/order/buyAdded":
                return "【支付】生成vip课购买学时订单接口";
            case "/order/createpayorder":
                return "【支付】生成支付订单";
            case "/order/buycourse":
                return "【支付】生成课程商品订单";
            case "/order/buymember":
                return "【支付】生成会员制课程模块订单";
            case "/order/buySignGoods":
                return "【支付】生成打卡商品订单";
            case "/order/myOrderList":
                return "【我的订单】我的订单列表";
            case "/order/getOrderDetail":
                return "【我的订单】订单详情";
            case "/order/cancelMyOrder":
                return "【支付】取消订单";
            case "/order/accountList":
                return "【支付】获取充值记录";
            case "/order/buyAndRechargeList":
                return "【我的订单】消费明细列表";
            case "/order/shoppingYinlian":
                return "【支付】银联分期_消费";
            case "/order/addYinLianCard":
                return "【支付】银联分期_添加银行卡";
            case "/order/getYinlianUse":
                return "【支付】银联分期_获取用户使用过的银联卡";
            case "/order/getShopYzm":
                return "【支付】银联分期_获取短信";
            case "/order/buyVideoGoods":
                return "【支付】购买视频商品";
            // This path and "/myStudyCenter/addRemainderLists" map to the same label. The debug
            // apiName alone cannot tell the two calls apart, but the record's path key still can.
            case "/order/getUpDatePrice":
                return "【支付】获取增加学时列表";
            case "/order/accountRecharge":
                return "【支付】账户充值";
            case "/order/ali_pay":
                return "【支付】账户充值_支付宝支付";
            case "/order/getrechargeinfo":
                return "【支付】获取用户支付参数";
            case "/order/rechargeNumList":
                return "【支付】获取充值学币列表";
            case "/order/ios_addiap_recharge":
                return "【支付】发起ios内购";
            case "/order/ios_updateiap_recharge":
                return "【支付】ios内购验证付费是否成功_充值";
            case "/order/aliPcPay":
                return "【支付】pc端支付宝下单并返回支付链接";
            case "/order/checkorder":
                return "【支付】检查订单";
            case "/order/getinfobyorderid":
                return "【支付】根据支付订单号获取订单信息";
            case "/order/getHuiCourseIdByOrderguid":
                return "【支付】查询是否可以使用惠学习支付";
            case "/order/hxxPay":
                return "【支付】惠学习调起支付";
            case "/order/hxxNotify":
                return "【支付】惠学习支付结果通知";
            case "/video/getKnowPointVideoModuleList":
                return "【章节课】读取章节课模块列表";
            case "/order/buyAllNotBuy":
                return "【章节课】购买剩余章节课节点";
            case "/video/isEvaluateAuditionClass":
                return "【直播】新示例官网判断该视频、直播是否评价";
            case "/video/evaluateAuditionClass":
                return "【直播】新示例官网评价视频、直播";
            case "/study/getAnswerSituation":
                return "【我的课程】查询课程下用户答题情况";
            case "/live/chongboliveplay":
                return "【直播】获取直播地址";
            case "/study/getdataDownloadlist":
                return "【新官网学习中心】获取资料下载列表";
            case "/assemble/getAssembleList":
                return "【拼团】获取拼团商品列表";
            case "/assemble/getAssembleDetail":
                return "【拼团】获取参团详情";
            case "/assemble/addAssemble":
                return "【拼团】加入参团";
            case "/signIn/userSignIn":
                return "【班级】用户签到";
            case "/signIn/getUserSignInfo":
                return "【班级】签到并获取用户签到信息";
            case "/video/getvideocode":
                return "【动态视频】获取视频地址";
            case "/video/getvideocodeBykid":
                return "【动态视频】考点获取视频地址";
            case "/myStudyCenter/findMyCourseList":
                return "【我的课程】我的课程新版";
            case "/myStudyCenter/findMyCourseDetail":
                return "【我的课程】我的课程详情";
            case "/myStudyCenter/relearn":
                return "【我的课程】申请重学";
            case "/myStudyCenter/getmyrestudyList":
                return "【我的课程】重学记录";
            case "/myStudyCenter/addRemainderLists":
                return "【我的课程】获取增加学时列表";
            case "/myStudyCenter/userinforelearn":
                return "【我的课程】重学获取用户信息";
            case "/myStudyCenter/restudyDetails":
                return "【我的课程】获取课程对应重学详情";
            case "/myStudyCenter/findMyCourseLists":
                return "【我的课程】新官网获取我的课程列表";
            case "/myStudyCenter/checkUserPower":
                return "【新官网学习中心】检查用户权限";
            case "/video/getModuleVodLists":
                return "【动态视频】新官网获取视频模块列表";
            case "/video/getvideoAndTermLiveModulelistbycid":
                return "【班级】获取某个课程的视频和往期直播模块";
            case "/live/getlivelist":
                return "【直播】获取直播正式课列表";
            case "/myStudyCenter/findMyCourse":
                return "【我的课程】我的课程";
            case "/myStudyCenter/freezeOrThawCourse":
                return "【我的课程】冻结或者解冻课程";
            case "/study/getsaleruid":
                return "【直播】获取学习顾问uid";
            case "/myStudyCenter/fasterRelearn":
                return "【我的课程】快速重学课程";
            case "/study/isBuyCourse":
                return "【新官网学习中心】判断是否购买课程";
            // This label ends in "2" so that it differs from the label for "/live/liveListGk",
            // which otherwise reads the same.
            case "/live/getOpenLiveList":
                return "【直播】获取公开课直播列表2";
            case "/video/getModuleVideoSource":
                return "【班级】根据模块ID获取视频模块视频源";
            case "/video/collectlog":
                return "【学习报告】添加学习记录";
            case "/video/getvideomodulelistbycid":
                return "【动态视频】获取课程下视频模块列表";
            case "/live/getchatlog":
                return "【直播】直播读取聊天记录";
            case "/live/getnickname_v2":
                return "【直播】聊天室_获取昵称和头像";
            case "/live/GetLiveBroadcastData":
                return "【直播】获取直播详情_公开课_直播课";
            case "/live/deletechatlog":
                return "【直播】直播删除聊天记录";
            case "/live/getlastplayposition":
                return "【直播】获取用户观看最后的位置";
            // Paths that differ only in prefix or case are separate cases.
            // "/live/setlastplayposition" and "/video/setLastPlayPosition" each get their own
            // label.
            case "/live/setlastplayposition":
                return "【直播】设置用户观看最后的位置";
            case "/wxpay/wxpaycode":
                return "【支付】账户充值_获取微信二维码";
            case "/recharge/paystate":
                return "【支付】账户充值_获取支付状态";
            case "/live/addchatlog":
                return "【直播】直播添加聊天记录";
            case "/userInfo/getCoursePowerByCategoryid":
                return "【新官网学习中心】获取考试下课程状态";
            case "/myStudyCenter/clearQuestion":
                return "【错题与收藏】删除错题";
            case "/setting/signAllAgreement":
                return "【我的协议】一键签署协议";
            case "/userInfo/getDayExamDateList":
                return "【班级】每日一练日期列表";
            case "/userInfo/getDayExamDetail":
                return "【班级】每日一练详情";
            case "/video/setLastPlayPosition":
                return "【动态视频】设置某个视频最后播放的位置";
            case "/question/getcorrectiontypeandrange":
                return "【考点练习】获取纠错类型和范围";
            case "/question/questioncorrection":
                return "【考点练习】";
            case "/question/loadQuestion":
                return "【考点练习】获取试题";
            case "/knowPoint/getEvaluationList":
                return "【动态视频】获取老师评价列表";
            case "/ytkVideo/findVideoGoodsDetail":
                return "【动态视频】获取精讲课堂详情";
            case "/commodity/getTeacherEvaluation":
                return "【动态视频】获取教师详情";
            case "/ytkVideo/findChildVideo":
                return "【动态视频】根据扶节点id获取视频列表";
            case "/video/getvideolist":
                return "【动态视频】获取视频列表";
            case "/wx/getWxConfig":
                return "【推荐有礼】获取h5微信调用jssdk参数";
            case "/fanli/getCommodityList":
                return "【推荐有礼】获取商品列表";
            case "/fanli/getCommodityDetail":
                return "【推荐有礼】获取会员制商品详情";
            case "/wx/downloadHeadImg":
                return "【推荐有礼】h5微信服务器获取头像";
            case "/fanli/findExamByCategory":
                return "【推荐有礼】推广获取考试列表";
            case "/fanli/getMyPoster":
                return "【推荐有礼】获取推广海报";
            case "/coupon/myCoupon":
                return "【推荐有礼】h5我的优惠券";
            case "/fanli/datacount":
                return "【推荐有礼】h5推广中心推荐收入信息";
            case "/coupon/useableCoupon":
                return "【推荐有礼】h5购买会员制商品时选择优惠券";
            case "/fanli/myBillRecord":
                return "【推荐有礼】推广账户明细";
            case "/fanli/withdrawals":
                return "【推荐有礼】申请提现";
            case "/fanli/getCommonProblem":
                return "【推荐有礼】推广常见问题";
            case "/fanli/mywithdrawalslist":
                return "【推荐有礼】我的提现记录";
            case "/fanli/withdrawDetail":
                return "【推荐有礼】提现详情";
            // This path has no group prefix. "/fanli/checkVerifyCode" and
            // "/setting/checkVerifyCode" are separate cases with their own labels, and any other
            // prefix falls to the default.
            case "/checkVerifyCode":
                return "【推荐有礼】验证图片验证码";
            case "/coupon/useableGoods":
                return "【推荐有礼】优惠券试用商品";
            case "/fanli/recommendUser":
                return "【推荐有礼】累计推广用户";
            case "/coupon/getBKWCouponList":
                return "【示例网h5】获取示例网优惠券";
            case "/fanli/recommendOrder":
                return "【推荐有礼】累计推广订单";
            case "/fanli/getCertificationInfo":
                return "【推荐有礼】获取可提现金额和实名认证信息";
            case "/fanli/getQrCode":
                return "【推荐有礼】app获取免费领课二维码";
            case "/fanli/getTeacherQrcode":
                return "【推荐有礼】获取班主任二维码和公众号二维码";
            case "/recommend/ashOut":
                return "【推荐有礼】提现";
            case "/recommend/checkwechatbind":
                return "【推荐有礼】检查是否绑定示例学习中心";
            case "/recommend/WithdrawalsRecord":
                return "【推荐有礼】提现记录";
            case "/recommend/transactionList":
                return "【推荐有礼】交易记录";
            case "/recommend/MyIncomeInfo":
                return "【推荐有礼】我的信息";
            case "/recommend/checkweixin":
                return "【推荐有礼】检查是否绑定微信";
            case "/userInfo/sendmess":
                return "【支付】线下支付发送账户信息";
            case "/userInfo/mycoupon":
                return "【支付】获取优惠券列表";
            case "/userInfo/getByStageslist":
                return "【支付】转账提交_转账方式列表";
            case "/userInfo/banktransferlist":
                return "【支付】转账提交_获取转账记录列表";
            case "/userInfo/submitbankinfo":
                return "【支付】转账提交_添加转账记录";
            case "/userInfo/myBalance":
                return "【支付】获取用户余额";
            case "/fanli/useInvitationCode":
                return "【h5扫码后】使用邀请码";
            case "/fanli/unionidRegister":
                return "【h5扫码后】微信链接分享注册";
            case "/fanli/getInvitationCodeInfoById":
                return "【h5扫码后】根据批次id获取邀请码信息";
            case "/fanli/getInvitationCodeInfo":
                return "【h5扫码后】获取邀请码信息";
            case "/fanli/sendsms":
                return "【h5扫码后】被推荐用户手机验证_第三步_发送短信验证码";
            // The referral phone check uses the same four numbered steps as the login SMS flow,
            // under its own paths and group tag.
            case "/fanli/getRandom":
                return "【h5扫码后】被推荐用户手机验证_第一步_获取random";
            case "/fanli/checkVerifyCode":
                return "【h5扫码后】被推荐用户手机验证_第二步_验证图片验证码";
            case "/fanli/checksms":
                return "【h5扫码后】被推荐用户手机验证_第四步_验证短信验证码";
            case "/coupon/findConponById":
                return "【h5扫码后】优惠券详情";
            case "/fanli/creatInviteCard":
                return "【h5扫码后】生成涨粉活动海报";
            case "/commodity/getMemberSysListByActivityId":
                return "【h5扫码后】获取活动商品列表";
            case "/coupon/drawCoupon":
                return "【h5扫码后】领取优惠券";
            case "/userInfo/updateNickName":
                return "【个人资料】修改昵称";
            case "/userInfo/updateSex":
                return "【个人资料】修改性别";
            case "/userInfo/uploadHeadImg":
                return "【个人资料】修改头像";
            case "/userInfo/updateUserInfo_h5":
                return "【个人资料】h5修改用户信息";
            case "/video/getFreeVideoDetail":
                return "【免费试听】获取新版试听视频地址";
            case "/video/getFreeVideoList":
                return "【免费试听】获取新版试听视频列表_Cloned";
            case "/video/getFreeTermList":
                return "【免费试听】获取新版试听模块列表";
            case "/video/getFreeKejianAndVideoList":
                return "【免费试听】批量获取试听视频地址和讲义地址";
            case "/userInfo/updateExamineState":
                return "【其他】修改审核状态";
            case "/userInfo/setWechatNum":
                return "【其他】范例题库保存领取资料的微信号";
            case "/index/getIndexBanners":
                return "【首页】新官网获取首页banners";
            case "/index/getBottomNavigation":
                return "【首页】新官网获取底部导航";
            case "/index/findIndexData":
                return "【首页】获取首页公开课数据";
            case "/index/getPortalBanners":
                return "【首页】新官网获取广告列表";
            case "/exam/findClassTabbar":
                return "【首页】获取该考试是否有班级";
            case "/index/getStudyData":
                return "【首页】发现页免费资料";
            case "/index/getLearningCenterModule":
                return "【首页】新官网获取学习中心模块";
            case "/video/getFreeVideoTermListByCategoryid":
                return "【首页】获取试听课模块列表";
            case "/index/gzhModalNoPrompt":
                return "【首页】公众号弹窗不在提示";
            case "/exam/addUserInterestCourse":
                return "【首页】第三步_上传用户感兴趣考试课程";
            case "/exam/findUserInterestCourse":
                return "【首页】第四步_获取首页顶部选择的考试及科目";
            case "/index/getKnowPointData":
                return "【首页】获取资料考点列表";
            case "/index/getAbbreviation":
                return "【其他】获取考试对应缩写路径";
            case "/exam/findExamByCategory":
                return "【首页】第一步_分类别输出考试";
            case "/userInfo/getExamineState":
                return "【其他】获取审核状态";
            case "/study/setremainder":
                return "【其他】扣除学时";
            case "/index/getStudyModule":
                return "【首页】获取学习模块";
            case "/index/getExamByCourseId":
                return "【其他】科目id获取考试id";
            case "/index/getCourseTitleById":
                return "【其他】科目id获取科目名称";
            case "/index/getExamByAbbreviation":
                return "【其他】考试缩写获取考试id";
            case "/index/getTouTiaoDetail":
                return "【首页】获取头条详情";
            case "/index/getBKWIndexData":
                return "【首页】获取示例题库首页数据";
            case "/index/getBKWQuestionBankData":
                return "【首页】获取示例题库数据_题库页";
            case "/index/getBKWStudyData":
                return "【首页】示例网app学习页数据";
            case "/index/getTemplateId":
                return "【首页】获取马甲包模板id";
            case "/index/addDailySign":
                return "【首页】模板二学习页打卡";
            case "/index/findFreeTryVideo":
                return "【首页】免费试听全部课程";
            case "/index/addIsSendJGMsg":
                return "【其他】添加极光推送信息送达状态";
            case "/index/addRegistrationIDMsg":
                return "【其他】添加极光信息";
            case "/index/addCIDMsg":
                return "【其他】添加个推信息";
            case "/index/addSendAppMsg":
                return "【考试与课程】添加未开放课程提醒";
            case "/index/addAppInsideMsg":
                return "【其他】添加app内部推送信息状态";
            case "/index/addIsSendDayJGMsg":
                return "【其他】每日个推推送信息送达状态";
            case "/index/addOpenJGMsg":
                return "【其他】添加用户打开极光推送信息";
            case "/index/addOpenDayJGMsg":
                return "【其他】每日个推推送信息打开状态";
            case "/index/getBKWQuestionBankRank":
                return "【首页】获取示例题库排行榜";
            case "/exam/findCourceByExamId":
                return "【首页】第二步_输出考试下课程列表";
            case "/userInfo/addUserGZHMasterId":
                return "【首页】添加用户关注公众号来源";
            case "/index/getNodeidByCategoryid":
                return "【首页】考试id获取百科Id";
            case "/userInfo/getAppGZHInfo":
                return "【首页】获取公众号信息";
            case "/userInfo/getAdList":
                return "【首页】获取广告列表";
            case "/index/findItemBankModule":
                return "【首页】获取题库模块详情";
            case "/index/getIndexData":
                return "【首页】获取首页展示数据";
            case "/userInfo/getClientInfo":
                // Unlike every other label in this switch, this one has no bracketed group tag, so
                // records for this path show only the action text.
                return "获取请求ip信息";
            case "/fanli/useInvitationCodeById":
                return "【h5扫码后】根据邀请码批次id使用邀请码";
            case "/userInfo/updateUserInfo":
                return "【个人资料】新官网修改用户信息";
            case "/userInfo/findUserInfo":
                return "【个人资料】获取个人资料";
            case "/userInfo/changeBkwToInformation":
                return "【其他】示例网考试id和资讯分类id转换";
            case "/video/giveLike":
                return "【动态视频】视频点赞";
            case "/signIn/addGoodsSign":
                return "【商品打卡】加入商品打卡";
            case "/signIn/getIsUnlockNextClass":
                return "【商品打卡】是否可以解锁下一课";
            case "/signIn/addMiniProgramSubscribMsg":
                return "【商品打卡】添加小程序打卡提醒订阅消息";
            case "/signIn/goodsSignList":
                return "【商品打卡】获取商品打卡列表";
            case "/signIn/goodsSignDetail":
                return "【商品打卡】获取商品打卡详情";
            case "/signIn/goodsSignPage":
                return "【商品打卡】获取商品打卡页数据";
            case "/signIn/getMyStudyList":
                return "【商品打卡】获取学习记录";
            case "/signIn/getMyRank":
                return "【商品打卡】获取排名";
            case "/signIn/getDaySign":
                return "【商品打卡】获取日签信息";
            case "/signIn/getClassHourSignList":
                return "【商品打卡】获取某课时打卡记录列表";
            case "/signIn/exitSign":
                return "【商品打卡】退出商品打卡";
            case "/commodity/getCommodityList":
                return "【示例网h5】获取商品列表";
            case "/userInfo/updateUserSignInfo":
                return "【我的协议】pc端修改签协议个人信息";
            case "/userInfo/sendEmail":
                return "【我的协议】发送邮件";
            case "/setting/findbanxingBycategoryId":
                return "【我的协议】根据考试id获取班型_去重";
            case "/setting/signAgreement":
                return "【我的协议】签订协议";
            case "/setting/getkqlist":
                return "【我的协议】考期—获取考期列表";
            case "/setting/findAgreement":
                return "【我的协议】获取协议";
            case "/setting/findSignedAgreement":
                return "【我的协议】获取已签协议";
            case "/setting/myAgreement":
                return "【我的协议】获取我的协议列表";
            case "/setting/getExamDay":
                return "【我的协议】获取签协议个人信息";
            case "/userInfo/checkEmailCode":
                return "【我的协议】验证邮箱验证码";
            // Within the agreement and settings cases, each path has its own full label. Adding a
            // new endpoint needs a new case, or its records carry the raw path.
            case "/myStudyCenter/findMyTeacher":
                return "【我的班主任】学习中心_我的班主任";
            case "/commodity/exchangeredeemcode":
                return "【我的订单】优惠码兑换——兑换";
            case "/commodity/getyhToken":
                return "【我的订单】优惠码兑换——获取token及验证码图片_Cloned";
            case "/coupon/getBuyRestUseableCoupon":
                return "【推荐有礼】获取购买剩余章节课可用优惠券";
            case "/userInfo/AddInvoice":
                return "【支付】添加发票接口";
            case "/userInfo/findInvoiceinfo":
                return "【支付】获取发票申请记录列表及剩余可开发票金额";
            case "/userInfo/findInvoiceSurplus":
                return "【支付】获取可开发票金额";
            case "/userInfo/findInvoiceDetail":
                return "【支付】获取开票详情";
            case "/recharge/wxpayRecharge":
                return "【支付宝】账户充值_微信支付";
            case "/study/uploadImg":
                return "【新官网学习中心】上传图片";
            case "/study/getYTKConversation":
                return "【新官网学习中心】范例题库获取提问详情";
            case "/study/delQuestion":
                return "【新官网学习中心】删除提问";
            case "/study/getMyLiveList":
                return "【新官网学习中心】学习中心我的直播";
            case "/study/addcomplaint":
                return "【新官网学习中心】投诉";
            case "/study/addConversation":
                return "【新官网学习中心】提问回复老师";
            case "/study/addQuestionDetails":
                return "【新官网学习中心】提问补充问题详情";
            case "/study/getConversation":
                return "【新官网学习中心】提问详情";
            case "/study/addQuestion":
                return "【新官网学习中心】新增提问";
            case "/study/file-upload":
                return "【新官网学习中心】新增提问上传图片";
            case "/live/downloadLiveDoc":
                return "【新官网学习中心】直播下载课件";
            case "/study/modifyConversationState":
                return "【新官网学习中心】确认完成或关闭";
            case "/study/studyhistory":
                return "【新官网学习中心】获取刷题记录";
            case "/study/getStudyRecord":
                return "【新官网学习中心】获取学习记录";
            case "/study/getQuestionList":
                return "【新官网学习中心】获取提问列表";
            case "/study/getQuestionListGroupbyCourse":
                return "【新官网学习中心】获取提问列表科目分组";
            case "/myStudyCenter/statisticalData":
                return "【新官网学习中心】获取统计数据";
            case "/study/getVideoLearningRecords":
                return "【新官网学习中心】获取视频学习记录";
            // The learning-center paths mostly share the "/study/" prefix, but a few under
            // "/live/" and "/myStudyCenter/" get the same group tag. The prefix alone does not
            // decide the label.
            case "/study/addjudge":
                return "【新官网学习中心】评价";
            case "/dayExam/getDayExamPaper":
                return "【每日一练】获取每日一练试卷";
            case "/dayExam/getDayExamList":
                return "【每日一练】获取每日一练试卷列表";
            case "/getStatement":
                return "【注册协议】获取用户协议";
            case "/getPrivacy":
                return "【注册协议】获取隐私政策";
            case "/learning/getVodOrliveRecord":
                return "【班级】app直播或视频记录";
            case "/learning/getVod3Date":
                return "【班级】学情分析_app视频记录顶部3数据";
            case "/learning/getLearningAnalysis":
                return "【班级】学情分析_获取视频直播刷题正确率数据表_学情分析页面";
            case "/live/getlivelistBycourseid":
                return "【班级】根据课程ID读取直播列表或直播预习列表";
            case "/userInfo/getUser3Data":
                return "【班级】获取每日一练打卡直播预习用户今日学习状态";
            case "/live/setchatroomtoken":
                return "【直播】存聊天室登录用的token";
            case "/study/pullmessagelist":
                return "【直播】腾讯云历史消息";
            case "/study/postmessage":
                return "【直播】腾讯云发消息";
            case "/live/liveListGk":
                return "【直播】获取公开课直播列表";
            case "/live/bjySign":
                return "【直播】获取百家云签名token";
            case "/study/getnewlivelist":
                return "【直播】获取直播列表";
            case "/study/getusersig":
                return "【直播】获取腾讯云user_sig";
            case "/knowPoint/sharingUnlock":
                return "【章节课】分享解锁免费视频";
            case "/knowPoint/getVideocodeBatch":
                return "【章节课】批量获取视频地址";
            case "/knowPoint/getKejianList":
                return "【章节课】批量获取讲义地址";
            case "/knowPoint/getlist":
                return "【章节课】获取章节考点列表";
            case "/knowPoint/getdetail":
                return "【章节课】获取考点详情";
            case "/knowPoint/evaluationKnowPointVideo":
                return "【章节课】评价视频";
            case "/study/saveanswerinfo":
                return "【考点练习】保存刷题答案";
            case "/study/loadIntelnewpaper":
                return "【考点练习】创建智能组卷";
            case "/question/loadQuestionMultiple":
                return "【考点练习】批量获取试题";
            case "/study/handinpaper":
                return "【考点练习】提交试卷";
            case "/study/collectQuestion":
                return "【考点练习】收藏取消收藏试题";
            case "/study/getQidList":
                return "【考点练习】智能推荐";
            case "/study/intelligencePaper":
                return "【考点练习】智能组卷获取试题列表";
            case "/study/getLastPaper":
                return "【考点练习】获取上次学习试卷";
            case "/study/loadsignnewpaper":
                return "【考点练习】获取商品打卡新试卷";
            case "/study/loadsignrecordpaper":
                return "【考点练习】获取打卡试卷答题报告";
            case "/study/loadnewpaper":
                return "【考点练习】获取新试卷";
            case "/study/getPaperList":
                return "【考点练习】获取智能组卷列表";
            case "/study/loadrecordpaper":
                return "【考点练习】获取答题报告或历史试卷";
            case "/study/getstudyOnMoudle":
                return "【考点练习】获取答题记录_按模块";
            case "/study/getTestPaperNologin":
                return "【考点练习】获取试卷获取试卷_首页未登录";
            case "/question/loadQuestionNoLogin":
                return "【考点练习】获取试题_首页无登录";
            case "/study/savenote":
                return "【考试与课程】保存笔记";
            case "/study/userLNZTPower":
                return "【考试与课程】判断用户历年真题权限";
            case "/study/userMLCSPower":
                return "【考试与课程】判断用户模拟测试权限";
            case "/index/yaTiIsOpen":
                return "【考试与课程】判断用户考前压题权限";
            case "/study/changekaoqiSendyzm":
                return "【考试与课程】更换考期_发送验证码";
            case "/study/getChangekaoqiToken":
                return "【考试与课程】更换考期_提交更换请求获取token";
            case "/study/changekaoqiCheckyzm":
                return "【考试与课程】更换考期_确认";
            case "/study/findNotesLists":
                return "【考试与课程】获取我的笔记_模块";
            case "/study/getmonthlist":
                return "【考试与课程】获取月度考试列表";
            case "/study/GetyuePaperInfo":
                return "【考试与课程】获取月度考试详情";
            case "/study/getBrushProblemModule":
                return "【考试与课程】获取班型_刷题模块";
            case "/study/getUserUnitShuatiAnalysis":
                return "【考试与课程】获取用户章答题情况";
            case "/study/getUserKnowpointShuatiAnalysis":
                return "【考试与课程】获取用户考点答题情况";
            case "/study/getKnowPointList":
                return "【考试与课程】获取章下考点列表";
            case "/study/getUnitlist":
                return "【考试与课程】获取课程下章考点列表";
            case "/study/SaveSetBrushQuenum":
                return "【考试与课程】设置刷题数量接口";
            case "/setting/changePassword":
                return "【设置】修改密码";
            // Three separate cases end in "/checksms": this one, "/userInfo/checksms" and
            // "/fanli/checksms". Matching on the full path gives each a different group and step
            // label.
            case "/setting/checksms":
                return "【设置】修改或绑定手机号短信验证_第四步_验证短信验证码";
            case "/setting/getRandom":
                return "【设置】修改或绑定手机号验证_第一步_获取random";
            case "/setting/sendsms":
                return "【设置】修改或绑定手机号验证_第三步_发送短信验证码";
            case "/setting/checkVerifyCode":
                return "【设置】修改或绑定手机号验证_第二步_验证图片验证码";
            case "/setting/isBindingMobile":
                return "【设置】判断是否绑定电话";
            case "/setting/addAdvise":
                return "【设置】意见反馈";
            case "/setting/logoffGetRandom":
                return "【设置】注销账号_第一步_获取random";
            // Account deletion follows the same four numbered steps. logoffGetRandom and
            // logoffCheckVerifyCode come first, and logoffSendsms and logoffChecksms come after
            // the binding cases.
            case "/setting/logoffCheckVerifyCode":
                return "【设置】注销账号_第二步_验证图片验证码";
            case "/setting/checkweixinbindingstate":
                return "【设置】绑定微信—检查微信绑定状态";
            case "/setting/getbingWechatQrCode":
                return "【设置】绑定微信—获取微信二维码";
            case "/setting/logoffSendsms":
                return "【设置】注销账号短信验证_第三步_发送短信验证码";
            case "/setting/logoffChecksms":
                return "【设置】注销账号短信验证_第四步_验证短信验证码";
            case "/setting/getLogoffAgreement":
                return "【设置】获取注销协议";
            case "/setting/getSettingInfo":
                return "【设置】获取设置界面手机号";
            case "/setting/unBinding":
                return "【设置】设置界面解绑第三方";
            case "/setting/logout":
                return "【设置】退出登录";
            case "/commodity/deleteCommodityCollect":
                return "【选课】取消收藏选课商品";
            case "/commodity/commodityCollect":
                return "【选课】收藏商品";
            case "/commodity/getMembersByModule":
                return "【选课】根据模块id获取会员制商品列表";
            case "/commodity/getdefaultcommodity":
                return "【选课】根据考试iD读取默认商品";
            case "/commodity/getMembersByChildid":
                return "【选课】根据节点id获取会员制商品列表";
            case "/commodity/getUpgradeMembersByCourse":
                return "【选课】根据课程id获取升级题库会员制商品列表";
            case "/commodity/getCommodityCollectList":
                return "【选课】获取商品收藏列表";
            case "/commodity/commoditylist":
                return "【选课】获取课程商品列表";
            case "/commodity/commoditydetail":
                return "【选课】获取课程商品详情";
            case "/commodity/oldCommoditydetail":
                return "【选课】读取商品详情";
            case "/notice/getNoticeList":
                return "【通知】获取通知列表";
            case "/notice/getNoticeDetail":
                return "【通知】获取通知详情";
            case "/notice/getUnreadNum":
                return "【通知】通知获取未读数量";
            // The last group splits collected and wrong-question lists into course-level and
            // chapter-level calls. Each is a distinct path with its own label.
            case "/myStudyCenter/findCollectList":
                return "【错题与收藏】收藏课程列表";
            case "/myStudyCenter/findCollectUnitList":
                return "【错题与收藏】收藏课程章节列表";
            case "/myStudyCenter/findCollectUnitListNew":
                return "【错题与收藏】新官网收藏课程章节列表_模块";
            case "/myStudyCenter/findErrorSetByMoudle":
                return "【错题与收藏】新官网获取错题集_按模块";
            case "/myStudyCenter/findErrorLists":
                return "【错题与收藏】获取错题集_按章节模板";
            case "/myStudyCenter/findWrongQuestionList":
                return "【错题与收藏】错题课程列表";
            case "/myStudyCenter/findWrongUnitList":
                return "【错题与收藏】错题课程章节列表";
            // Unknown paths come back unchanged, so the debug apiName then equals the path itself.
            // For example, "/foo/bar" stays "/foo/bar".
            default:
                return apiPath;
        }
    }
}
