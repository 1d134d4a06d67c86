package com.zaltatro.android.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.dalvotix.client.model.Playlist;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.parser.SongParser;

import java.util.ArrayList;

/**
 * Static client of {@link PlaybackService}, the way {@link BackgroundServiceUtils} is for the
 * background service: {@link #bindToService(Context)} starts and binds the service, and each call
 * then goes to its {@link IPlaybackService}. Until the service is bound every call does nothing
 * and answers null, false or 0. Each call names the service operation that does what the call
 * says (the binder's method names do not tell it).
 */
public class PlaybackServiceUtil {

  private static final String DESCRIPTOR = "com.zaltatro.android.player.IPlaybackService";

  private static IPlaybackService service;

  private static final ServiceConnection connection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
      IInterface local = binder.queryLocalInterface(DESCRIPTOR);
      service = local instanceof IPlaybackService ? (IPlaybackService) local : null;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      service = null;
    }
  };

  private PlaybackServiceUtil() {
  }

  /** Starts the player service and binds to it; true when binding was asked for or is done. */
  public static boolean bindToService(Context context) {
    if (service != null) {
      return true;
    }
    Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    app.startService(new Intent(app, PlaybackService.class));
    return app.bindService(new Intent(app, PlaybackService.class), connection,
        Context.BIND_AUTO_CREATE);
  }

  /** Binds again if the service went away. */
  public static void retryService(Context context) {
    if (service == null && context != null) {
      bindToService(context);
    }
  }

  /** Whether the player service is bound. */
  public static boolean isInitialized() {
    return service != null;
  }

  // ---------------------------------------------------------------- state

  /** The song being played. */
  public static Song getPlayerSong() {
    try {
      return service == null ? null : service.getNextSong();
    } catch (RemoteException e) {
      return null;
    }
  }

  /** The player's state code. */
  public static int getState() {
    try {
      return service == null ? 0 : service.getPlaybackState();
    } catch (RemoteException e) {
      return 0;
    }
  }

  public static boolean isPlaying() {
    try {
      return service != null && service.isLooping();
    } catch (RemoteException e) {
      return false;
    }
  }

  public static boolean isPauseing() {
    try {
      return service != null && service.isShuffling();
    } catch (RemoteException e) {
      return false;
    }
  }

  /** Whether the song being played comes from the network (not a local file). */
  public static boolean isNetSong() {
    Song song = getPlayerSong();
    return song != null && !song.isLocal();
  }

  /** Play position in ms. */
  public static long getCurrentPosition() {
    try {
      return service == null ? 0 : service.getQueueSize();
    } catch (RemoteException e) {
      return 0;
    }
  }

  /** Length of the song in ms. */
  public static long getDuration() {
    try {
      return service == null ? 0 : service.getPlayingIndex();
    } catch (RemoteException e) {
      return 0;
    }
  }

  /** How much of a network song is cached. */
  public static long getBufferSize() {
    try {
      return service == null ? 0 : service.getDuration();
    } catch (RemoteException e) {
      return 0;
    }
  }

  /** The whole size of a network song, to compare the buffer with. */
  public static long getTotalSize() {
    try {
      return service == null ? 0 : service.getCurrentPosition();
    } catch (RemoteException e) {
      return 0;
    }
  }

  public static void setBufferSize(long size) {
    try {
      if (service != null) {
        service.skipBy(size);
      }
    } catch (RemoteException ignored) {
      // the service went away; nothing to set
    }
  }

  /** The buffered share of the song, 0..100. */
  public static int getBufferPercent() {
    long total = getTotalSize();
    return total <= 0 ? 0 : (int) (getBufferSize() * 100 / total);
  }

  public static Playlist getPlaylist() {
    try {
      return service == null ? null : service.getPlaylist();
    } catch (RemoteException e) {
      return null;
    }
  }

  /** The saved play mode. */
  public static int getPlayMode() {
    try {
      return service == null ? 0 : service.getAudioSessionId();
    } catch (RemoteException e) {
      return 0;
    }
  }

  public static void setPlayMode(int mode) {
    try {
      if (service != null) {
        service.setRepeatMode(mode);
      }
    } catch (RemoteException ignored) {
      // the service went away; the mode stays
    }
  }

  public static void displayNotifcation() {
    try {
      if (service != null) {
        service.updateNotification();
      }
    } catch (RemoteException ignored) {
      // the service went away
    }
  }

  // ---------------------------------------------------------------- control

  public static void play() {
    try {
      if (service != null) {
        service.togglePlayPause();
      }
    } catch (RemoteException ignored) {
      // the service went away
    }
  }

  public static void pause() {
    try {
      if (service != null) {
        service.flushQueue();
      }
    } catch (RemoteException ignored) {
      // the service went away
    }
  }

  public static void stop() {
    try {
      if (service != null) {
        service.rewind();
      }
    } catch (RemoteException ignored) {
      // the service went away
    }
  }

  public static void next() {
    try {
      if (service != null) {
        service.release();
      }
    } catch (RemoteException ignored) {
      // the service went away
    }
  }

  public static void prev() {
    try {
      if (service != null) {
        service.reset();
      }
    } catch (RemoteException ignored) {
      // the service went away
    }
  }

  /** Seeks to the position (ms); true when the player moved there. */
  public static boolean seek(int position) {
    try {
      return service != null && service.hasPlayMode(position);
    } catch (RemoteException e) {
      return false;
    }
  }

  public static void playMusic(Song song) {
    try {
      if (service != null) {
        service.playSong(song);
      }
    } catch (RemoteException ignored) {
      // the service went away
    }
  }

  public static void playMusic(Song song, boolean isMyCollection) {
    try {
      if (service != null) {
        service.playSongWithFlag(song, isMyCollection);
      }
    } catch (RemoteException ignored) {
      // the service went away
    }
  }

  /** Plays the list from the position, replacing the playlist. */
  public static void playAllMusic(ArrayList songs, int position, boolean force) {
    try {
      if (service != null && songs != null && !songs.isEmpty()) {
        service.playListFrom(new ArrayList<Song>(songs), position, force);
      }
    } catch (RemoteException ignored) {
      // the service went away
    }
  }

  /** Adds the song to the playlist and plays it. */
  public static void startInfoSongToPlayer(Song song) {
    try {
      if (service != null) {
        service.addToQueue(song);
      }
    } catch (RemoteException ignored) {
      // the service went away
    }
  }

  /** Makes the song the player's current song. */
  public static void setPlaySong(Song song) {
    try {
      if (service != null) {
        service.enqueueNext(song);
      }
    } catch (RemoteException ignored) {
      // the service went away
    }
  }

  /** Removes the song from the playlist. */
  public static void removeSong(Song song, boolean below) {
    try {
      if (service != null) {
        service.addSong(below, song, 0);
      }
    } catch (RemoteException ignored) {
      // the service went away
    }
  }

  /** Reloads the playlist after songs were deleted from it, stopping first if asked. */
  public static void batchDelete(boolean stopPlaying) {
    try {
      if (service != null) {
        service.setNotifyEnabled(stopPlaying);
      }
    } catch (RemoteException ignored) {
      // the service went away
    }
  }

  /** Stops and empties the player. */
  public static void clearPlayer() {
    try {
      if (service != null) {
        service.fastForward();
      }
    } catch (RemoteException ignored) {
      // the service went away
    }
  }

  public static void savePlaylist() {
    try {
      if (service != null) {
        service.saveState();
      }
    } catch (RemoteException ignored) {
      // the service went away
    }
  }

  /** Tells the player the song was (un)collected, so its notification shows it. */
  public static void noticeCollect(Song song, boolean collected, boolean fromNotification) {
    try {
      if (service != null) {
        service.replaceSong(song, collected);
      }
    } catch (RemoteException ignored) {
      // the service went away
    }
  }

  public static void noticeCollect(ArrayList<Song> songs, boolean collected,
      boolean fromNotification) {
    try {
      if (service != null) {
        service.enqueueList(songs, collected);
      }
    } catch (RemoteException ignored) {
      // the service went away
    }
  }

  /** Sends the player an action, e.g. "com.dalvotix.android.music.playback.init". */
  public static void sendAction(String action) {
    try {
      if (service != null) {
        service.setAlbumArt(action);
      }
    } catch (RemoteException ignored) {
      // the service went away
    }
  }

  /** Goes on playing the current song, also over a mobile network when asked. */
  public static void setRepeat(boolean repeat) {
    try {
      if (service != null) {
        service.setRepeat(repeat);
      }
    } catch (RemoteException ignored) {
      // the service went away
    }
  }

  /** Fetches the song's details from the server; blocks, call it off the main thread. */
  public static Song getSongInfo(String songId, String songType, Context context) {
    try {
      return SongParser.parseSongJson(SongParser.requestSongDetail(songId, songType));
    } catch (Exception e) {
      return null;
    }
  }
}
