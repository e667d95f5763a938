/*
 * Fetches exam papers from the study server with Volley requests and, depending on each reply,
 * opens the question screen, opens the report screen, or shows a prompt. A caller configures an
 * instance through a constructor and the chained setters, then usually calls requestLastPaper. Its
 * reply either opens the report, offers to resume the last paper through loadRecordPaper, or falls
 * through to loadPaper. loadNewPaper and loadRecordPaper share NewPaperListener, which parses the
 * paper, stores it in the app-wide current paper and starts QuestionAct with the loader's fields
 * as extras. Each request shows the activity's loading indicator, and each listener, including
 * PaperErrorListener for network failures, dismisses it first.
 */
package app.live;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.activities.AgreementDetailsActivity;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.question.QuestionAct;
import com.prisavan.question.ReportActNew;
import com.prisavan.view.ConfirmDialog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;

import org.json.JSONObject;

public class PaperLoader {
    /**
     * Host activity that sends the requests, shows dialogs, toasts and the loading indicator, and
     * starts every follow-up screen.
     */
    private BaseActivity activity;
    private LastPaperListener lastPaperListener;
    private PaperErrorListener errorListener;
    private NewPaperListener newPaperListener;
    /**
     * Sent as the "type" parameter and forwarded as a string extra. A value of 17 turns isorder on
     * in loadNewPaper, and a value of 13 adds the studytype extra.
     */
    private int learnType;
    private String typeTitle;
    /**
     * Stays null unless a constructor, setUnitId or requestLastPaper sets it, and it is sent as-is
     * in every request.
     */
    private String unitId;
    /**
     * When null, requestLastPaper and the report branch fill it from the app's current course
     * before use.
     */
    private String courseId;
    /**
     * Defaults to empty, so the kpid parameter is left out of requests unless a caller supplies a
     * value.
     */
    private String kpId = "";//知识考点ID
    /**
     * Set only by loadNewPaper, so a later loadRecordPaper reuses whatever value the previous
     * loadNewPaper call left. NewPaperListener reads it after starting QuestionAct to decide
     * whether to close the host activity.
     */
    private boolean finishAfterStart = false;
    /**
     * The default "0" lets LastPaperListener branch on CurState. A value of "2" skips that check
     * and always offers to import the last record. The value is also forwarded as the
     * isAnalysisMode extra.
     */
    private String analysisMode = "0";
    /**
     * Only a non-null, non-empty value is added to request parameters.
     */
    private String from = "";
    /**
     * Set only by the seven-argument constructor, and forwarded only when learnType is 13.
     */
    private String studyType = "";

    /**
     * Shortest form: kpId stays empty and unitId null until a setter or requestLastPaper provides
     * them.
     */
    public PaperLoader(BaseActivity activity, int learnType, String typeTitle, String courseId) {
        this.activity = activity;
        this.learnType = learnType;
        this.typeTitle = typeTitle;
        this.courseId = courseId;
    }

    public PaperLoader(BaseActivity activity, int learnType, String typeTitle, String courseId, String kpid) {
        this.activity = activity;
        this.learnType = learnType;
        this.typeTitle = typeTitle;
        this.courseId = courseId;
        this.kpId = kpid;
    }

    public PaperLoader(BaseActivity activity, int learnType, String typeTitle, String courseId, String kpid, String unitid) {
        this.activity = activity;
        this.learnType = learnType;
        this.typeTitle = typeTitle;
        this.courseId = courseId;
        this.kpId = kpid;
        this.unitId = unitid;
    }

    /**
     * studyType comes before typeTitle here, unlike the argument order of the other constructors,
     * so two adjacent String arguments are easy to swap by mistake.
     */
    public PaperLoader(BaseActivity activity, int learnType, String studyType, String typeTitle, String courseId, String kpid, String unitid) {
        this.activity = activity;
        this.learnType = learnType;
        this.typeTitle = typeTitle;
        this.courseId = courseId;
        this.kpId = kpid;
        this.unitId = unitid;
        this.studyType = studyType;
    }

    /**
     * Stores six values that NewPaperListener forwards only when id is non-null and non-empty. It
     * returns void, so it cannot be chained with the setters below.
     */
    public void setZqParams(String timer, String title, String questionNum, String type, String level, String id) {
        zqTimer = timer;
        zqTitle = title;
        zqQuestionNum = questionNum;
        zqType = type;
        zqLevel = level;
        zqId = id;
    }

    /**
     * Declared after the method that fills them, and null until setZqParams runs.
     */
    private String zqTimer, zqTitle, zqQuestionNum, zqType, zqLevel, zqId;

    /**
     * Chainable setters return this, e.g. new
     * PaperLoader(...).setUnitId(u).setFrom(f).loadPaper().
     */
    public PaperLoader setUnitId(String unitId) {
        this.unitId = unitId;
        return this;
    }

    public PaperLoader setAnalysisMode(String analysisMode) {
        this.analysisMode = analysisMode;
        return this;
    }

    public PaperLoader setFrom(String from) {
        this.from = from;
        return this;
    }

    /**
     * Asks the server for the user's most recent paper in the given unit. It keeps unitId on the
     * loader so that the loadPaper or loadRecordPaper call chosen by the reply targets the same
     * unit.
     */
    public void requestLastPaper(String unitId) {
        this.unitId = unitId;
        // Falls back to the app's current course. The value is written to the field, so later
        // requests and extras reuse it.
        if (courseId == null) {
            courseId = App.getInstance().currentCourse.getId();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUser(activity).getUid());
        params.put("sessionid", App.getUser(activity).getSessionid());
        params.put("courseid", courseId);
        params.put("unitid", unitId);
        params.put("market", App.market);
        // Integer-to-string by concatenation, e.g. learnType 5 is sent as "5".
        params.put("type", learnType + "");
        if (!TextUtils.isEmpty(kpId)) {
            params.put("kpid", kpId);
        }
        if (from != null && !from.isEmpty()) {
            params.put("from", from);
        }
        // Shown before sending; the success and error listeners both dismiss it on arrival.
        activity.showLoading(true);

        // Fresh listener objects replace the fields on every call, so the fields only refer to the
        // latest request's listeners.
        lastPaperListener = new LastPaperListener();
        errorListener = new PaperErrorListener();
        HttpUtil.sendRequest(activity, getClass().getSimpleName()
                , App.baseUrl + "/study/getLastPaper"
                , params
                , lastPaperListener
                , errorListener);
    }

    /**
     * Shorthand for a new paper that leaves the host activity open after QuestionAct starts.
     */
    public void loadPaper() {
        loadNewPaper(false);
    }

    /**
     * Requests a fresh paper. The flag is stored for NewPaperListener, which runs later on the
     * reply.
     */
    public void loadNewPaper(boolean isFinishAfterStart) {
        finishAfterStart = isFinishAfterStart;
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUser(activity).getUid());
        params.put("sessionid", App.getUser(activity).getSessionid());
        params.put("courseid", courseId);
        params.put("unitid", unitId);
        params.put("market", App.market);
        params.put("type", learnType + "");
        // Only learnType 17 sends isorder "1"; every other type sends "0".
        params.put("isorder",learnType==17?"1":"0");
        if (!TextUtils.isEmpty(kpId)) {
            params.put("kpid", kpId);
        }
        if (from != null && !from.isEmpty()) {
            params.put("from", from);
        }
        activity.showLoading(true);

        newPaperListener = new NewPaperListener();
        errorListener = new PaperErrorListener();
        HttpUtil.sendRequest(activity, getClass().getSimpleName()
                , App.baseUrl + "/study/loadnewpaper"
                , params
                , newPaperListener
                , errorListener);
    }

    /**
     * Reloads a specific earlier paper by id. Unlike loadNewPaper, it sends neither kpid nor
     * isorder, and its reply goes through the same NewPaperListener.
     */
    public void loadRecordPaper(String paperId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.getUser(activity).getUid());
        params.put("sessionid", App.getUser(activity).getSessionid());
        params.put("courseid", courseId);
        params.put("unitid", unitId);
        params.put("market", App.market);
        params.put("paperid", paperId);
        params.put("type", learnType + "");
        if (from != null && !from.isEmpty()) {
            params.put("from", from);
        }
        activity.showLoading(true);

        newPaperListener = new NewPaperListener();
        errorListener = new PaperErrorListener();
        HttpUtil.sendRequest(activity, getClass().getSimpleName()
                , App.baseUrl + "/study/loadrecordpaper"
                , params
                , newPaperListener
                , errorListener);
    }

    /**
     * Handles the getLastPaper reply and decides between starting fresh, resuming a record,
     * showing the report, or an error prompt.
     */
    class LastPaperListener implements Response.Listener {

        @Override
        public void onResponse(Object o) {
            activity.dismissLoading();
            try {
                // Any parse or runtime failure in this block is caught below and only printed.
                // Because loading was already dismissed, the user sees nothing further.
                JSONObject jsonObject = new JSONObject(o.toString());
                int errcode = jsonObject.optInt("errcode");
                final String errmsg = jsonObject.optString("errmsg");
                // optInt returns 0 for a missing errcode, so a reply without one is handled as
                // success.
                if (errcode == 0) {
                    final String paperId = jsonObject.optString("paperid");
                    // Only the exact string "0" goes straight to loadPaper. A missing paperid
                    // gives "" from optString and falls into the branches below.
                    if (TextUtils.equals("0", paperId)) {
                        loadPaper();
                    } else if (analysisMode.equals("2")) {
                        Resources resources = activity.getResources();
                        activity.showConfirmDialog(null
                                , "\u662f\u5426\u5bfc\u5165\u6700\u8fd1\u4e00\u6b21\u7684\u5b66\u4e60\u8bb0\u5f55\uff1f"
                                , resources.getString(R.string.app_confirm)
                                , new ConfirmDialog.DialogButtonListener() {
                                    @Override
                                    public void onButtonClick(int index, View v) {
                                        loadRecordPaper(paperId);
                                    }
                                }
                                , resources.getString(R.string.app_cancel)
                                , new ConfirmDialog.DialogButtonListener() {
                                    @Override
                                    public void onButtonClick(int index, View v) {
                                        loadPaper();
                                    }
                                }, true);
                    } else {
                        // CurState "1" opens the report for paperId, and "2" shows the same
                        // resume-or-fresh dialog as above. Any other value, including a missing
                        // one, does nothing more.
                        String curState = jsonObject.optString("CurState");
                        if (TextUtils.equals(curState, "1")) {
                            // Same fallback as in requestLastPaper, so the report screen gets a
                            // course id even when none was passed in.
                            if (courseId == null) {
                                courseId = App.getInstance().currentCourse.getId();
                            }
                            Intent intent = new Intent();
                            intent.putExtra("learnType", String.valueOf(learnType));
                            intent.putExtra("typetitle", typeTitle);
                            intent.putExtra("unitid", unitId);
                            intent.putExtra("reportPaperId", paperId);
                            intent.putExtra("isAnalysisMode", analysisMode);
                            intent.putExtra("kpId", kpId);
                            intent.putExtra("courseid", courseId);
                            intent.setClass(activity, ReportActNew.class);
                            activity.startActivity(intent);
                        } else if (TextUtils.equals(curState, "2")) {
                            Resources resources = activity.getResources();
                            activity.showConfirmDialog(null
                                    , "\u662f\u5426\u5bfc\u5165\u6700\u8fd1\u4e00\u6b21\u7684\u5b66\u4e60\u8bb0\u5f55\uff1f"
                                    , resources.getString(R.string.app_confirm)
                                    , new ConfirmDialog.DialogButtonListener() {
                                        @Override
                                        public void onButtonClick(int index
                                                , View v) {
                                            loadRecordPaper(paperId);
                                        }
                                    }
                                    , resources.getString(R.string.app_cancel)
                                    , new ConfirmDialog.DialogButtonListener() {
                                        @Override
                                        public void onButtonClick(int index, View v) {
                                            loadPaper();
                                        }
                                    }, true);
                        }
                    }
                } else if (errcode == 10004) {
                    activity.showConfirmDialog("\u5347\u7ea7\u9898\u5e93"
                            , errmsg
                            , "\u5347\u7ea7\u9898\u5e93"
                            , new ConfirmDialog.DialogButtonListener() {
                                @Override
                                public void onButtonClick(int index
                                        , View v) {
                                    activity.startActivity(new Intent(activity, SelectServicesActivity.class)
                                            .putExtra("upcoursetag", 1).putExtra("fromid", 2).putExtra("courseId",courseId));
                                }
                            }, "\u653e\u5f03", new ConfirmDialog.DialogButtonListener() {
                                @Override
                                public void onButtonClick(int index, View v) {
                                    activity.dismissLoading();
                                }
                            }, true);
                } else if (errcode == 10003) {
                    activity.showConfirmDialog(null,
                            "\u60a8\u8fd8\u672a\u7b7e\u7f72\u76f8\u5173\u534f\u8bae\uff0c\n\u8bf7\u7b7e\u7f72\u540e\u518d\u6765\u5b66\u4e60\u3002"
                            , "\u7acb\u5373\u7b7e\u7f72"
                            , new ConfirmDialog.DialogButtonListener() {
                                @Override
                                public void onButtonClick(int index
                                        , View v) {
                                    activity.startActivity(new Intent(activity, AgreementDetailsActivity.class)
                                            .putExtra("courseid", courseId).putExtra("from", false));
                                }
                            }, "\u8fd4 \u56de", new ConfirmDialog.DialogButtonListener() {
                                @Override
                                public void onButtonClick(int index, View v) {
                                    activity.dismissLoading();
                                }
                            }, true);
                } else {
                    // Any other non-zero code shows the server's errmsg as a toast.
                    activity.showToast(errmsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared reply handler for loadNewPaper and loadRecordPaper. On success it turns the JSON into
     * a TestPaperNew and starts QuestionAct.
     */
    class NewPaperListener implements Response.Listener {

        @Override
        public void onResponse(Object o) {
            activity.dismissLoading();
            try {
                JSONObject jsonObject = new JSONObject(o.toString());
                int errcode = jsonObject.optInt("errcode");
                String errmsg = jsonObject.optString("errmsg");
                if (errcode == 0) {
                    // The paper is stored on the App instance before the screen starts, so it is
                    // reachable both there and through the testpaper extra.
                    TestPaperNew paper = TestPaperNew.parse(jsonObject);
                    Intent intent = new Intent(activity, QuestionAct.class);
                    App.getInstance().currentTestPaper = paper;
                    intent.putExtra("isAnalysisMode", analysisMode);
                    intent.putExtra("testpaper", paper);
                    intent.putExtra("learnType", String.valueOf(learnType));
                    intent.putExtra("typetitle", typeTitle);
                    intent.putExtra("unitid", unitId);
                    intent.putExtra("courseid", courseId);
                    intent.putExtra("kpId", kpId);
                    // The zq extras are all or nothing: they are sent only when setZqParams
                    // supplied a non-empty id.
                    if(zqId!=null&&!zqId.isEmpty()){
                        intent.putExtra("zqId", zqId);
                        intent.putExtra("zqtimer", zqTimer);
                        intent.putExtra("zqlevel", zqLevel);
                        intent.putExtra("zqquestionNum", zqQuestionNum);
                        intent.putExtra("zqtitle", zqTitle);
                        intent.putExtra("zqtype", zqType);
                    }
                    if (learnType == 13) {
                        intent.putExtra("studytype", studyType);
                    }
                    activity.startActivity(intent);
                    // Finishing after startActivity closes the host behind the new screen. This
                    // happens only when loadNewPaper was called with true.
                    if (finishAfterStart) {
                        activity.finish();
                    }
                } else if (errcode == 10004) {
                    activity.showConfirmDialog("\u5347\u7ea7\u9898\u5e93"
                            , errmsg
                            , "\u5347\u7ea7\u9898\u5e93"
                            , new ConfirmDialog.DialogButtonListener() {
                                @Override
                                public void onButtonClick(int index
                                        , View v) {
                                    activity.startActivity(new Intent(activity, SelectServicesActivity.class)
                                            .putExtra("upcoursetag", 1).putExtra("fromid", 2).putExtra("courseId",courseId));
                                }
                            }, "\u653e\u5f03", new ConfirmDialog.DialogButtonListener() {
                                @Override
                                public void onButtonClick(int index, View v) {
                                    activity.dismissLoading();
                                }
                            }, true);
                } else if (errcode == 10003) {
                    activity.showConfirmDialog(null,
                            "\u60a8\u8fd8\u672a\u7b7e\u7f72\u76f8\u5173\u534f\u8bae\uff0c\n\u8bf7\u7b7e\u7f72\u540e\u518d\u6765\u5b66\u4e60\u3002"
                            , "\u7acb\u5373\u7b7e\u7f72"
                            , new ConfirmDialog.DialogButtonListener() {
                                @Override
                                public void onButtonClick(int index
                                        , View v) {
                                    activity.startActivity(new Intent(activity, AgreementDetailsActivity.class)
                                            .putExtra("courseid", courseId).putExtra("from", false));
                                }
                            }, "\u8fd4 \u56de", new ConfirmDialog.DialogButtonListener() {
                                @Override
                                public void onButtonClick(int index, View v) {
                                    activity.dismissLoading();
                                }
                            }, true);
                    } else if (errcode == 20004) {
                    showLoginDialog();
                } else {
                    activity.showToast(errmsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shared network-error handler for all three requests: it clears loading and shows the generic
     * network error string.
     */
    class PaperErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            activity.dismissLoading();
            activity.showToast(R.string.network_error);
        }
    }

    //弹出登录提示对话框
    public void showLoginDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View popView = LayoutInflater.from(activity).inflate(R.layout.com_brush_login_popw, null);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        // Android requires requestWindowFeature before content is added, which is why it comes
        // ahead of setContentView below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent, unpadded decor view lets the inflated layout alone define what is drawn.
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        //对话框铺满整个屏幕
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // Matching the display's height and width makes the dialog cover the whole screen.
        params.height = display.getHeight();
        params.width = display.getWidth();
        dialogWindow.setAttributes(params);

        popView.findViewById(R.id.popw_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent(activity, ChooseLoginModeActivity.class);
                activity.startActivity(intent);
                dialog.dismiss();
            }
        });
        popView.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Closing finishes the host activity itself, not just the dialog.
                activity.finish();
                dialog.dismiss();
            }
        });
        dialog.setContentView(popView);
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

}
