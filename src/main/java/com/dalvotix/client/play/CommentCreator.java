/*
 * Posts one comment or reply synchronously on the calling thread: the request's root fields and
 * the source go into a JSON body, and reply fields are added only when the request names a reply
 * target. Blank response text becomes a TaggedException; any other text is wrapped in a
 * JsonResponse for the caller to inspect.
 */
package com.dalvotix.client.play;

import android.text.TextUtils;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.UrlSigner;
import com.zaltatro.framework.component.base.AppException;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.net.JsonResponse;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentCreator {

	/**
	 * 发送条评论
	 *
	 * @param source 来源
	 */
	public JsonResponse send(CommentRequest data, int source)
			throws AppException, TaggedException, JSONException, IOException {
		String url = ApiUrls.apiBaseUrl + "comments/createv2";
		JSONObject obj = new JSONObject();
		obj.put("rootId", data.getRootId());
		obj.put("rootKind", data.getRootKind());
		obj.put("rootOwnerUserId", data.getRootOwnerUserId());
		obj.put("source", source);
		String str;
		str = data.getContent();

		/**
		 * 如果这条评论是对某条评论的回复
		 * 则必须传 replyId， replyUserId， content， commentUserId， commentId
		 */
		if (null != data.getCommentId() && null != data.getReplyUser() && data.getReplyUser().getId() > 0) {
			// Reached only with a non-null commentId and a reply user whose id is above zero; a
			// reply user with id 0 falls through to a plain comment.
			obj.put("commentId", data.getCommentId());
			obj.put("commentUserId", data.getCommentUserId());
			obj.put("replyUserId", data.getReplyUser().getId());
			obj.put("replyId", data.getReplyId());
			obj.put("content", str);
		} else {
			obj.put("content", str);
		}
		// The URL is signed over the same JSON object that forms the body, so the body must be
		// complete before this call.
		String content = HttpRequestHelper.postSync(UrlSigner.signUrlWithJson(url, obj), obj, url);
		if (TextUtils.isEmpty(content)) {
			throw new TaggedException("服务器开小差");
		}
		JsonResponse r = new JsonResponse();
		r.setContext(content.getBytes());
		return r;
	}

}
