package com.dalvotix.client.find;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.zaltatro.framework.component.base.ServiceException;
import com.dalvotix.client.R;
import com.dalvotix.client.dynamic.DynamicData;
import com.dalvotix.client.exception.ApiException;

import org.json.JSONException;

/**
 * Checks whether the signed-in user likes a dynamic: reloads the dynamic (whose answer carries the
 * user's like state, the request being signed as that user), marks the state as checked and shows
 * it on the like icon. A failed check leaves the state unchecked, to be tried again.
 */
public class DynamicStateTask extends AsyncTask<DynamicData, Void, Boolean> {

    private final DynamicData data;
    private final ImageView likeIcon;

    public DynamicStateTask(DynamicData data, ImageView likeIcon, String userId, Context context, String dynamicType,
                            String sign) {
        this.data = data;
        this.likeIcon = likeIcon;
    }

    @Override
    protected Boolean doInBackground(DynamicData... params) {
        try {
            return DynamicFetcher.getInstance().getDynamicDetail(params[0]).isSuccess();
        } catch (ApiException e) {
            return false;
        } catch (ServiceException e) {
            return false;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (!success) {
            return;
        }
        data.setLikeChecked(1);
        likeIcon.setImageResource(data.getLikeState() == 1 ? R.drawable.icon_main_like_pressed : R.drawable.icon_main_like_default);
    }
}
