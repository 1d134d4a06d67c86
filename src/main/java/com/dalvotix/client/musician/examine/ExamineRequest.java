/*
 * Drives the musician examination flow: ask how many examinations remain, fetch a candidate, then
 * submit a score, a pass or a rejection. Each request method sends under its own event id with
 * this object as listener. onResponseJson and onErrorResponse map each event id and outcome to an
 * integer code passed to logicCallback. A successful remaining-count reply with a positive count
 * chains straight into fetchCandidateId, so callers normally start with one of the two
 * remaining-count methods.
 */
package com.dalvotix.client.musician.examine;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.User;
import com.dalvotix.client.musician.api.MusicianApi;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.prefs.PreferenceHelper;

import org.json.JSONObject;

public class ExamineRequest extends BaseLogic implements JsonResponseListener {
    /**
     * @param tag           volley请求标识
     * @param logicCallback 业务请求回调
     */
    public ExamineRequest(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void requestRemainingCount() {
        MusicianApi.getInstance().getRemaining(EVENT_ID_GET_REMAINING_COUNT, tag, this);
    }

    /**
     * Same request as requestRemainingCount, but its reply reports 11 and skips the score-updated
     * check. It reports 11 both when places remain and when the request fails, so only the
     * result's success flag tells these cases apart.
     */
    public void requestRemainingCountAlt() {
        MusicianApi.getInstance().getRemaining(EVENT_ID_GET_REMAINING_COUNT_ALT, tag, this);
    }

    public void fetchCandidateId() {
        CandidateIdApi.getInstance().requestCandidateId(this, EVENT_ID_GET_CANDIDATE, tag);
    }

    public void submitExamineOne(User user) {
        // Sends audit type 1 with score 0. submitExamineWithScore sends type -1 with the given
        // score, and submitReject sends type 2 with score 0. Each uses its own event id, so their
        // reply codes differ.
        MusicianApi.getInstance().auditCandidate(user.getId(), "", 0, 1, EVENT_ID_COMMIT_SCORE_ONE, tag, this);
    }

    public void submitExamineWithScore(User user, int score) {
        MusicianApi.getInstance().auditCandidate(user.getId(), "", score, -1, EVENT_ID_COMMIT_SCORE, tag, this);
    }

    public void submitReject(User user) {
        MusicianApi.getInstance().auditCandidate(user.getId(), "", 0, 2, EVENT_ID_COMMIT_SCORE_REJECT, tag, this);
    }

    /**
     * These ids tie each reply back to its request in both listener methods, so changing one means
     * changing the matching case labels.
     */
    private static final int EVENT_ID_GET_REMAINING_COUNT = 1;
    private static final int EVENT_ID_GET_CANDIDATE = 2;
    private static final int EVENT_ID_COMMIT_SCORE_ONE = 3;
    private static final int EVENT_ID_COMMIT_SCORE = 4;
    private static final int EVENT_ID_COMMIT_SCORE_REJECT = 5;
    private static final int EVENT_ID_GET_REMAINING_COUNT_ALT = 6;

    @Override
    public void onResponseJson(JSONObject jsonObject, int which) {
        LogicResult logicResult = ResponseParser.getInstance().parse(jsonObject);
        switch (which) {
            case EVENT_ID_GET_REMAINING_COUNT:
            case EVENT_ID_GET_REMAINING_COUNT_ALT:
                if (logicResult.isSuccess()) {
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    // A missing left_num counts as 0, which reports code 2 and fetches no
                    // candidate.
                    int remaining = dataObj.optInt("left_num", 0);
                    if (remaining > 0) {
                        logicResult.setArg1(remaining);
                        // Example: left_num 3 on the main request sets arg1 to 3, reports code 1,
                        // then requests a candidate.
                        if(which==EVENT_ID_GET_REMAINING_COUNT){
                            logicCallback(logicResult, 1);
                            fetchCandidateId();
                        } else {
                            logicCallback(logicResult, 11);
                            fetchCandidateId();
                        }
                    } else {
                        logicCallback(logicResult, 2);
                    }
                    // Event 1 is EVENT_ID_GET_REMAINING_COUNT. Only that request stores the
                    // score-updated flag in preferences, under examineReportRed followed by the
                    // user id, and it reports 13 when the flag is 1. The return ends the method
                    // just as the break would.
                    if (which == 1) {
                        int score_is_updated = dataObj.optInt("score_is_updated", 0);
                        if (score_is_updated == 1) {
                            logicCallback(logicResult, 13);
                            PreferenceHelper.putBoolean(MyApplication.getContext(), "examineReportRed" + UserApi.getUserId(), true);
                        } else {
                            PreferenceHelper.putBoolean(MyApplication.getContext(), "examineReportRed" + UserApi.getUserId(), false);
                        }
                        return;
                    }
                } else{
                    if(which==EVENT_ID_GET_REMAINING_COUNT) {
                        logicCallback(logicResult, 10);
                    } else {
                        logicCallback(logicResult, 11);
                    }
                }
                break;
            case EVENT_ID_GET_CANDIDATE:
                if (logicResult.isSuccess()) {
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    User user = new User();
                    // candidate_id defaults to -1 when absent, so a missing id reports 8, the same
                    // code as a failure. An id of 0 reports 2, the same code as no remaining
                    // places. Any positive id is returned as a User with code 3.
                    int candidateId = dataObj.optInt("candidate_id", -1);
                    if (candidateId == 0) {
                        logicCallback(logicResult, 2);
                    } else if (candidateId > 0) {
                        user.setId(candidateId);
                        user.setName(dataObj.optString("nickname"));
                        user.setPhoto(dataObj.optString("img"));
                        user.setBigv(dataObj.optInt("Bigv"));
                        logicResult.setReturnObject(user);
                        logicCallback(logicResult, 3);
                    } else{
                        logicCallback(logicResult, 8);
                    }
                } else{
                    logicCallback(logicResult, 8);
                }
                break;
            case EVENT_ID_COMMIT_SCORE_REJECT:
            case EVENT_ID_COMMIT_SCORE:
            case EVENT_ID_COMMIT_SCORE_ONE:
                if (logicResult.isSuccess()) {
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    int reponseBody = dataObj.optInt("status");
                    if (reponseBody == 1) {
                        // With status 1, a scored submission reports 6, a rejection 7 and a single
                        // pass 4. Any other status, or a failed parse, reports 9.
                        if (which == 4) {
                            logicCallback(logicResult, 6);
                        } else if (which == 5) {
                            logicCallback(logicResult, 7);
                        } else {
                            logicCallback(logicResult, 4);
                        }
                        // a rejection does not count as an examination
                        if (which != 5) {
                            MyApplication.getInstance().addExamineCount();
                        }
                    } else{
                        logicCallback(logicResult, 9);
                    }
                } else{
                    logicCallback(logicResult, 9);
                }
                break;
            case 7:
                if (logicResult.isSuccess()) {
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    User user = new User();
                    int candidateId = dataObj.optInt("candidate_id", -1);
                    if (candidateId != 0 && candidateId > 0) {
                        user.setId(candidateId);
                        user.setName(dataObj.optString("nickname"));
                        user.setPhoto(dataObj.optString("img"));
                        user.setBigv(dataObj.optInt("Bigv"));
                        logicResult.setReturnObject(user);
                        logicCallback(logicResult, 12);
                    }
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int which) {
        // Each event's network or server error uses the same code as its failed parse (10, 8, 9 or
        // 11), carrying the message from getCommonErrString instead of a parsed result.
        switch (which) {
            case EVENT_ID_GET_REMAINING_COUNT:
                logicCallback(getCommonErrString(error), 10);
                break;
            case EVENT_ID_GET_CANDIDATE:
                logicCallback(getCommonErrString(error), 8);
                break;
            case EVENT_ID_COMMIT_SCORE_ONE:
            case EVENT_ID_COMMIT_SCORE:
            case EVENT_ID_COMMIT_SCORE_REJECT:
                logicCallback(getCommonErrString(error), 9);
                break;
            case EVENT_ID_GET_REMAINING_COUNT_ALT:
                logicCallback(getCommonErrString(error), 11);
                break;

        }
    }
}
