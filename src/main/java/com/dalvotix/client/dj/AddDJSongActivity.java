/*
 * Lets the user pick songs from three tabs and add them to a song list in one request. The list
 * and the songs already in it arrive through the intent; those songs go into the shared selects
 * map, keyed by buildSongKey and marked with this class name as their fromName. Each tab's
 * fragment reads and toggles that map through getSelects and addDJsong, and every toggle refreshes
 * all three tabs. The finish button sends only the keys of unmarked songs to the presenter, and
 * command 13 or 14 in onLogicCallback ends that request with success or an error toast.
 */
package com.dalvotix.client.dj;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.dj.entity.UpdateDjCount;
import com.dalvotix.client.dj.request.SongListSongsPresenter;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;
import com.dalvotix.client.widget.BoldTextView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * 歌单添加歌曲界面
 */

public class AddDJSongActivity extends SingBaseCompatActivity {
	private MagicIndicator magicIndicator;
	private ViewPager viewPager;
	private ArrayList<com.dalvotix.client.dj.fragment.AddDJSongFragment> fragments;
	private ImageView backButton;
	private BoldTextView titleText;
	private TextView helpButton;
	private int selectCount;
	/**
	 * Number of songs already in the list when the screen opened, taken from the intent.
	 */
	private int songCount;
	private com.dalvotix.client.videorecord.dialog.LoadingDialog loadingDialog;
	private ArrayList<Song> songs;
	private DJSongList djSongList;
	/**
	 * Tab order matches the fragment types 1 to 3 created in setAdapter and the page indexes 0 to
	 * 2 in onPageSelected.
	 */
	private String[] tabTitles = { "下载歌曲", "最近播放", "我的收藏" };
	/**
	 * Selected songs by buildSongKey; holds both the songs already in the list and the new picks,
	 * and is returned whole as the activity result.
	 */
	public HashMap<String, Song> selects=new HashMap<>();
	@Override
	protected int createContetntView() {
		return R.layout.activity_add_song;
	}

	@Override
	protected BaseLogic creatLogic() {
		return loginOneKey();
	}

	/**
	 * The presenter made here becomes logic, which addListeners and beginAction cast back to
	 * SongListSongsPresenter.
	 */
	protected SongListSongsPresenter loginOneKey() {
		return new SongListSongsPresenter(TAG, this);
	}

	@Override
	protected void readIntentData(Intent intent) {
		djSongList = (DJSongList) intent
				.getSerializableExtra("djsonglist_bundle_data");
		songs = (ArrayList<Song>) getIntent()
				.getSerializableExtra("Songs");
		// Example: an intent with 3 songs gives songCount 3 and three selects entries, each marked
		// with this class name so the finish button leaves them out.
		if (songs!=null&&songs.size()>0){
		songCount=songs.size();
			for (Song song:songs){
				song.setFromName(this.getClassName());
				selects.put(AddDJSongFragment.buildSongKey(song),song);
			}
		}
	}

	@Override
	protected void initClass() {
		fragments = new ArrayList<>();
	}

	@Override
	protected boolean setNeedObserver() {
		return false;
	}

	@Override
	protected void findViews() {
		magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
		viewPager = (ViewPager) findViewById(R.id.mViewPager);
		backButton = (ImageView) findViewById(R.id.client_layer_back_button);
		titleText = (BoldTextView) findViewById(R.id.client_layer_title_text);
		helpButton = (TextView) findViewById(R.id.client_layer_help_button);
		MagicIndicatorHelper.initDj(18, 16, DisplayUtil.dip2px(getContext(), 8), 26, 0, this,
				magicIndicator, viewPager,
				Arrays.asList(tabTitles), null, null);
	}

	@Override
	protected void initViews() {
		helpButton.setVisibility(View.VISIBLE);
		titleText.setText("添加歌曲");
		helpButton.setText("完成");
	}

	@Override
	protected void setAdapter() {
		super.setAdapter();
		// All three fragments share the same song list and target list; only the type argument
		// differs.
		fragments.add(com.dalvotix.client.dj.fragment.AddDJSongFragment.newInstance(1, songs, djSongList));
		fragments.add(com.dalvotix.client.dj.fragment.AddDJSongFragment.newInstance(2, songs, djSongList));
		fragments.add(com.dalvotix.client.dj.fragment.AddDJSongFragment.newInstance(3, songs, djSongList));

		// A limit equal to the page count keeps every tab alive, so notifyDataSetChanged can
		// refresh each one.
		viewPager.setOffscreenPageLimit(fragments.size());
		viewPager.setAdapter(new FragmentListPagerAdapter<>(getSupportFragmentManager(), fragments));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any playing song while the screen is not in the foreground.
		PlayerController.pause();
	}

	@Override
	protected void addListeners() {
		backButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				AddDJSongActivity.this.finish();
			}
		});

		helpButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				// Example: selects holding an existing key a and new keys b and c yields "b,c"
				// once the trailing comma is cut; the order follows the HashMap key set, not the
				// order of picking.
				StringBuffer stringBuffer=new StringBuffer();
				Set<String> strings = getSelects().keySet();
				DJStatistics.reportClick20062();
				for (String key : strings) {
					Song song = selects.get(key);
					// A song counts as new when its fromName is null or differs from this class
					// name, which readIntentData set on the songs that were already there.
					if(song!=null&&song.getFromName()==null||!song.getFromName().equals(getClassName())){
						stringBuffer.append(key+",");}
				}

				// With no new songs no request is sent; otherwise the loading dialog stays up
				// until command 13 or 14 cancels it.
				if (stringBuffer.length()>0){
					stringBuffer.delete(stringBuffer.length()-1,stringBuffer.length());
					loadingDialog = new com.dalvotix.client.videorecord.dialog.LoadingDialog(AddDJSongActivity.this);
					loadingDialog.show();
					((SongListSongsPresenter)logic).addSongToSongList(djSongList,stringBuffer.toString());

				}else{
					showToast("请先添加歌曲");
				}
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Each tab index reports its own statistics click event.
				switch (position){
					case 0:
						DJStatistics.reportClick20102();
						break;
					case 1:
						DJStatistics.reportClick20058();

						break;
					case 2:
						DJStatistics.reportClick20059();

						break;

				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	protected boolean setIsFragment() {
		return false;
	}

	/**
	 * djSongList must be non-null here; it comes from the intent extra read in readIntentData.
	 */
	@Override
	protected void beginAction() {
		((SongListSongsPresenter)logic).loadSongs(djSongList.getId(),false,false);
		DJStatistics.reportExposure20057();

	}

	@Override
	public void onLogicCallback(LogicResult logicResult, int command) {
		// Commands 13 and 14 both cancel the loading dialog; 13 reports success and closes the
		// screen with the result, and 14 shows the returned message.
		switch (command) {
		case 13:
			{
				if (loadingDialog!=null){loadingDialog.cancel();}
				if (djSongList!=null&& djSongList.getCreator() != null) {
					// Posted on the EventBus with the creator's id, and skipped when the list or
					// its creator is missing.
					EventBus.getDefault().post(new UpdateDjCount(djSongList.getCreator().getId()));
				}
				showToast("添加成功");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The result holds the whole selects map, existing songs included, plus the list
				// itself.
				bundle.putSerializable("result", getSelects());
				bundle.putSerializable("djsonglist_bundle_data",  djSongList);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		case 14:
			{
				if (loadingDialog!=null){loadingDialog.cancel();}
				showToast(logicResult.getMessage());
			}
			break;

		case 32500:
			{
				ArrayList<Song> songs=((ArrayList<Song>) logicResult.getReturnObject());
			}
		}
	}

	public HashMap<String, Song> getSelects() {
		return selects;
	}

	/**
	 * Refreshes every tab so that a selection made in one shows in the others.
	 */
	public void notifyDataSetChanged() {
		if (fragments != null) {
			for (com.dalvotix.client.dj.fragment.AddDJSongFragment Frament : fragments) {
				Frament.refreshAdapter();
			}
		}

	}

	/**
	 * 接口回调
	 * @param song
	 *
	 * 添加到选择框或从选择框移除
	 */
	public void addDJsong(Song song) {
		// Toggles the song: an absent key is added and a present one removed, while a null song
		// changes nothing but still triggers a refresh; selectCount keeps the size from before the
		// toggle.
		selectCount = getSelects().size();
			if (song != null) {
				String s = AddDJSongFragment.buildSongKey(song);
				if (!selects.containsKey(s)){
					selects.put(s,song);
				}else{
					selects.remove(s);
				}
			}
			notifyDataSetChanged();

	}
}
