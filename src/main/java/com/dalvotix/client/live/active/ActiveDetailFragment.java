/*
 * Shows one activity's title and detail lines, switches between an action button and a finished
 * marker, and wires retry taps on its error views. onCreateView binds every view field.
 * onActivityCreated then attaches click listeners to those views, so showActiveInfo and the
 * listeners depend on both having run. Button taps go to an OnDetailClickListener. Taps on the
 * no-data, net-error and no-wifi views reach an OnRetryListener only when ToolUtils.checkNetwork
 * reports a network.
 */
package com.dalvotix.client.live.active;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dalvotix.client.R;
import com.dalvotix.client.live.entity.ActiveInfo;
import com.dalvotix.client.live.base.SingBaseWorkerTabFragment;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

public class ActiveDetailFragment extends SingBaseWorkerTabFragment {

	private TextView titleText;
	private TextView detailText;
	private Button toHttpButton;
	/**
	 * Set through setDetailClickListener. It may stay null, in which case button taps do nothing.
	 */
	private OnDetailClickListener detailClickListener;

	private ImageView finishImage;
	private RelativeLayout contentLayout, findFrontLayout;

	private TextView noDataText, netErrorText;
	private ViewFlipper dataErrorFlipper;
	private RelativeLayout noWifiLayout;

	/**
	 * Checked for null before every call, so retry taps pass silently while it is unset.
	 */
	private OnRetryListener retryListener;

	public void hideFindFrontLayout() {
		findFrontLayout.setVisibility(View.GONE);
	}

	public void setDetailClickListener(OnDetailClickListener detailClickListener) {
		this.detailClickListener = detailClickListener;
	}

	public interface OnDetailClickListener {
		void onDetailClick();
	}

	/**
	 * isFinish decides which of the button and the finish image is visible. INVISIBLE rather than
	 * GONE keeps the hidden one's space in the layout. Details are joined one per line, for
	 * example ["a","b"] becomes "a\nb". An empty list leaves the text empty.
	 */
	public void showActiveInfo(ActiveInfo info, boolean isFinish) {
		if (!isAdded())
			return;
		if (isFinish) {
			toHttpButton.setVisibility(View.INVISIBLE);
			finishImage.setVisibility(View.VISIBLE);
		} else {
			toHttpButton.setVisibility(View.VISIBLE);
			finishImage.setVisibility(View.INVISIBLE);
		}
		titleText.setText(info.getTitle());
		StringBuilder builder = new StringBuilder();
		ArrayList<String> details = info.getDetails();
		for (int i = 0; i < details.size(); i++) {
			builder.append(details.get(i)).append("\n");
		}
		// 去掉末尾多余的换行
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}
		detailText.setText(builder.toString());
		contentLayout.setVisibility(View.VISIBLE);
		hideFindFrontLayout();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Taps on the action button are only forwarded. This fragment does nothing else with them.
		toHttpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (detailClickListener != null) {
					detailClickListener.onDetailClick();
				}
			}
		});
		netErrorText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ToolUtils
						.checkNetwork(getActivity())) {
					ToolUtils.showToast(getActivity(),
							getActivity().getString(R.string.err_no_net));
				} else {
					// Disabled before calling onRetry so further taps on the same view cannot
					// start more retries.
					netErrorText.setEnabled(false);
					if (retryListener != null) {
						retryListener.onRetry();
					}
				}

			}
		});
		noWifiLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ToolUtils.checkNetwork(getActivity())) {
					// Unlike the net-error handler, this handler and the no-data one pass 3000 as
					// an extra toast argument.
					ToolUtils.showToast(getActivity(),
							getActivity().getString(R.string.err_no_net), 3000);
				} else {
					noWifiLayout.setEnabled(false);
					if (retryListener != null) {
						retryListener.onRetry();
					}
				}
			}
		});
		noDataText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ToolUtils.checkNetwork(getActivity())) {
					ToolUtils.showToast(getActivity(),
							getActivity().getString(R.string.err_no_net), 3000);
				} else {
					noDataText.setEnabled(false);
					if (retryListener != null) {
						retryListener.onRetry();
					}
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the XML root's layout params are not resolved against
		// the container. The fields bound here are used by onActivityCreated and showActiveInfo.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_active_detail, null);
		titleText = (TextView) view.findViewById(R.id.tv_title);
		detailText = (TextView) view.findViewById(R.id.tv_detail);
		toHttpButton = (Button) view.findViewById(R.id.bt_to_http);
		finishImage = (ImageView) view.findViewById(R.id.iv_get_finish);
		contentLayout = (RelativeLayout) view.findViewById(R.id.ll_content);
		findFrontLayout = (RelativeLayout) view.findViewById(R.id.rl_find_front);
		noDataText = (TextView) view.findViewById(R.id.no_data_tv);
		dataErrorFlipper = (ViewFlipper) view.findViewById(R.id.data_error);
		netErrorText = (TextView) view.findViewById(R.id.net_error_tv);
		noWifiLayout = (RelativeLayout) view.findViewById(R.id.no_wifi);
		return view;
	}

	public interface OnRetryListener {
		public void onRetry();
	}
}
