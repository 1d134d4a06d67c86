/*
 * Defines a remote playback-control contract as an Android Binder interface. PlaybackServiceStub
 * turns each incoming transaction code into a call to one of the abstract methods declared below.
 * Each numbered code checks the interface descriptor, reads its arguments from the request parcel
 * in a fixed order, invokes the method, then writes a no-exception header followed by any return
 * value into the reply. An object is sent as an int presence flag (nonzero means present) followed
 * by its Parcelable body. Booleans travel as ints, and lists as typed Song arrays. A concrete
 * service subclasses the stub and supplies the method bodies.
 */
package com.zaltatro.android.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dalvotix.client.model.Playlist;
import com.dalvotix.client.model.Song;

import java.util.List;

public interface IPlaybackService extends IInterface
{
    /**
     * Abstract because it implements none of the interface methods; the concrete service extends
     * it and inherits the dispatching below.
     */
    static abstract class PlaybackServiceStub extends Binder
            implements IPlaybackService
    {
        /**
         * Registers this object under the descriptor string, so a client in the same process that
         * queries this descriptor gets the object itself instead of a proxy.
         */
        public PlaybackServiceStub()
        {
            attachInterface(this, "com.zaltatro.android.player.IPlaybackService");
        }

        /**
         * The stub is itself the Binder, so it returns itself.
         */
        public IBinder asBinder()
        {
            return this;
        }

        /**
         * i is the transaction code, parcel holds the caller's arguments, parcel1 receives the
         * reply and j carries the Binder flags. The method returns true for every code it handles.
         */
        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
                throws RemoteException
        {
            // Codes 1 to 55 each map to exactly one interface method; the last case answers the
            // descriptor query.
            switch(i)
            {
                // Codes not listed here go to Binder's own handling, which covers system codes and
                // returns false for unknown ones.
                default:
                    return super.onTransact(i, parcel, parcel1, j);

                // Code 1 reads a song presence flag, the song body if present, and then an int for
                // isMyCollection. The caller must write them in this same order, or every later
                // read is misaligned.
                case 1: // '\001'
                    // enforceInterface throws a SecurityException when the caller wrote a
                    // different descriptor, so the method is never reached with foreign data.
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    Song song6;
                    boolean flag14;
                    // If the flag is 0, the song is null and no body is read, so the next readInt
                    // picks up the boolean directly.
                    if(parcel.readInt() != 0)
                        song6 = Song.CREATOR.createFromParcel(parcel);
                    else
                        song6 = null;
                    if(parcel.readInt() != 0)
                        flag14 = true;
                    else
                        flag14 = false;
                    playSongWithFlag(song6, flag14);
                    // The no-exception header is written before any result, because the reader
                    // takes the exception header first.
                    parcel1.writeNoException();
                    return true;

                // Code 2 uses the same nullable-song encoding but carries no boolean.
                case 2: // '\002'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    Song song5;
                    if(parcel.readInt() != 0)
                        song5 = Song.CREATOR.createFromParcel(parcel);
                    else
                        song5 = null;
                    playSong(song5);
                    parcel1.writeNoException();
                    return true;

                // Code 3 writes 1 followed by the song when one exists, otherwise just 0. The flag
                // value 1 passed to writeToParcel marks the object as a return value.
                case 3: // '\003'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    Song song4 = getCurrentSong();
                    parcel1.writeNoException();
                    if(song4 != null)
                    {
                        parcel1.writeInt(1);
                        song4.writeToParcel(parcel1, 1);
                    } else
                    {
                        parcel1.writeInt(0);
                    }
                    return true;

                // Codes 4 to 7 take no arguments and return nothing, so each reply holds only the
                // exception header.
                case 4: // '\004'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    play();
                    parcel1.writeNoException();
                    return true;

                case 5: // '\005'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    close();
                    parcel1.writeNoException();
                    return true;

                case 6: // '\006'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    pause();
                    parcel1.writeNoException();
                    return true;

                case 7: // '\007'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    stop();
                    parcel1.writeNoException();
                    return true;

                // Code 8 reads a single long position and passes it to seekTo without any clamping
                // here.
                case 8: // '\b'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    long l3 = parcel.readLong();
                    seekTo(l3);
                    parcel1.writeNoException();
                    return true;

                // Code 9 reads a long offset for skipBy; its sign and unit are left to the
                // implementation.
                case 9: // '\t'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    long l2 = parcel.readLong();
                    skipBy(l2);
                    parcel1.writeNoException();
                    return true;

                // Codes 10 to 15 are argument-less commands with empty replies.
                case 10: // '\n'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    togglePlayPause();
                    parcel1.writeNoException();
                    return true;

                case 11: // '\013'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    reset();
                    parcel1.writeNoException();
                    return true;

                case 12: // '\f'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    release();
                    parcel1.writeNoException();
                    return true;

                case 13: // '\r'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    flushQueue();
                    parcel1.writeNoException();
                    return true;

                case 14: // '\016'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    rewind();
                    parcel1.writeNoException();
                    return true;

                case 15: // '\017'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    fastForward();
                    parcel1.writeNoException();
                    return true;

                // Code 16 reads one string, which may be null if the caller wrote null, and passes
                // it to playUrl.
                case 16: // '\020'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    String s22 = parcel.readString();
                    playUrl(s22);
                    parcel1.writeNoException();
                    return true;

                // Codes 17 and 18 answer with an int, 1 for true and 0 for false.
                case 17: // '\021'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    boolean flag11 = isLooping();
                    parcel1.writeNoException();
                    parcel1.writeInt(((flag11) ? 1 : 0));
                    return true;

                case 18: // '\022'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    boolean flag10 = isShuffling();
                    parcel1.writeNoException();
                    parcel1.writeInt(((flag10) ? 1 : 0));
                    return true;

                // Code 19 decodes the boolean as any nonzero int meaning true, so a caller writing
                // 2 still turns shuffle on.
                case 19: // '\023'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    boolean flag9;
                    if(parcel.readInt() != 0)
                        flag9 = true;
                    else
                        flag9 = false;
                    setShuffle(flag9);
                    parcel1.writeNoException();
                    return true;

                // Code 20 sends the mode int through unchanged; the encoded boolean result comes
                // back.
                case 20: // '\024'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    int l1 = parcel.readInt();
                    boolean flag8 = hasPlayMode(l1);
                    parcel1.writeNoException();
                    parcel1.writeInt(((flag8) ? 1 : 0));
                    return true;

                // Code 21 reads the song id string first, then the notification flag, and replies
                // with cacheSong's result as 1 or 0.
                case 21: // '\025'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    String s23 = parcel.readString();
                    boolean flag15;
                    if(parcel.readInt() != 0)
                        flag15 = true;
                    else
                        flag15 = false;
                    boolean flag7 = cacheSong(s23, flag15);
                    parcel1.writeNoException();
                    parcel1.writeInt(((flag7) ? 1 : 0));
                    return true;

                // Code 22 passes the lyric path string through unchanged.
                case 22: // '\026'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    String s21 = parcel.readString();
                    setLyricPath(s21);
                    parcel1.writeNoException();
                    return true;

                // Codes 23 and 24 reply with a full long, so position and duration are not
                // truncated on the wire.
                case 23: // '\027'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    long l = getCurrentPosition();
                    parcel1.writeNoException();
                    parcel1.writeLong(l);
                    return true;

                case 24: // '\030'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    long l4 = getDuration();
                    parcel1.writeNoException();
                    parcel1.writeLong(l4);
                    return true;

                // Code 25 encodes the next song with the same presence flag and body as code 3.
                case 25: // '\031'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    Song song3 = getNextSong();
                    parcel1.writeNoException();
                    if(song3 != null)
                    {
                        parcel1.writeInt(1);
                        song3.writeToParcel(parcel1, 1);
                    } else
                    {
                        parcel1.writeInt(0);
                    }
                    return true;

                // Codes 26 and 27 reply with a plain int: the playing index and the queue size.
                case 26: // '\032'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    int l7 = getPlayingIndex();
                    parcel1.writeNoException();
                    parcel1.writeInt(l7);
                    return true;

                case 27: // '\033'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    int l6 = getQueueSize();
                    parcel1.writeNoException();
                    parcel1.writeInt(l6);
                    return true;

                // Code 28 replies 1 or 0 for hasNext.
                case 28: // '\034'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    boolean flag6 = hasNext();
                    parcel1.writeNoException();
                    parcel1.writeInt(((flag6) ? 1 : 0));
                    return true;

                // Code 29 reads three values in order: the shuffle boolean, the nullable song,
                // then the int position. This matches addSong's parameter order.
                case 29: // '\035'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    boolean flag2;
                    Song song2;
                    int j4;
                    if(parcel.readInt() != 0)
                        flag2 = true;
                    else
                        flag2 = false;
                    if(parcel.readInt() != 0)
                        song2 = Song.CREATOR.createFromParcel(parcel);
                    else
                        song2 = null;
                    j4 = parcel.readInt();
                    addSong(flag2, song2, j4);
                    parcel1.writeNoException();
                    return true;

                // Codes 30 and 31 reply with an int: a 1 or 0 for hasPrevious, then the raw
                // playback state.
                case 30: // '\036'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    boolean flag5 = hasPrevious();
                    parcel1.writeNoException();
                    parcel1.writeInt(((flag5) ? 1 : 0));
                    return true;

                case 31: // '\037'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    int l5 = getPlaybackState();
                    parcel1.writeNoException();
                    parcel1.writeInt(l5);
                    return true;

                // Code 32 passes the album-art path string through unchanged.
                case 32: // ' '
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    String s20 = parcel.readString();
                    setAlbumArt(s20);
                    parcel1.writeNoException();
                    return true;

                // Code 33 calls restart and replies with only the exception header.
                case 33: // '!'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    restart();
                    parcel1.writeNoException();
                    return true;

                // Code 34 reads a path string and replies with the AudioInfo in nullable form: 1
                // followed by the body, or 0 alone.
                case 34: // '"'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    String s19 = parcel.readString();
                    AudioInfo audioinfo = getAudioInfo(s19);
                    parcel1.writeNoException();
                    if(audioinfo != null)
                    {
                        parcel1.writeInt(1);
                        audioinfo.writeToParcel(parcel1, 1);
                    } else
                    {
                        parcel1.writeInt(0);
                    }
                    return true;

                // Code 35 decodes a nullable Playlist using the same flag-then-body scheme as
                // songs.
                case 35: // '#'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    Playlist playlist1;
                    if(parcel.readInt() != 0)
                        playlist1 = Playlist.CREATOR.createFromParcel(parcel);
                    else
                        playlist1 = null;
                    setPlaylist(playlist1);
                    parcel1.writeNoException();
                    return true;

                // Code 36 returns the playlist in nullable form, mirroring code 35.
                case 36: // '$'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    Playlist playlist = getPlaylist();
                    parcel1.writeNoException();
                    if(playlist != null)
                    {
                        parcel1.writeInt(1);
                        playlist.writeToParcel(parcel1, 1);
                    } else
                    {
                        parcel1.writeInt(0);
                    }
                    return true;

                // Code 37 reads a typed Song list, which is null when the caller wrote a negative
                // length, then the int start position, then the boolean.
                case 37: // '%'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    List list1 = parcel.createTypedArrayList(Song.CREATOR);
                    int i4 = parcel.readInt();
                    boolean flag3;
                    if(parcel.readInt() != 0)
                        flag3 = true;
                    else
                        flag3 = false;
                    playListFrom(list1, i4, flag3);
                    parcel1.writeNoException();
                    return true;

                // Code 38 decodes one nullable song and hands it to addToQueue.
                case 38: // '&'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    Song song1;
                    if(parcel.readInt() != 0)
                        song1 = Song.CREATOR.createFromParcel(parcel);
                    else
                        song1 = null;
                    addToQueue(song1);
                    parcel1.writeNoException();
                    return true;

                // Codes 39 to 41 are argument-less commands with empty replies.
                case 39: // '\''
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    saveState();
                    parcel1.writeNoException();
                    return true;

                case 40: // '('
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    loadState();
                    parcel1.writeNoException();
                    return true;

                case 41: // ')'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    updateNotification();
                    parcel1.writeNoException();
                    return true;

                // Code 42 replies with the audio session id as an int.
                case 42: // '*'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    int k = getAudioSessionId();
                    parcel1.writeNoException();
                    parcel1.writeInt(k);
                    return true;

                // Code 43 passes the repeat-mode int through without range checks.
                case 43: // '+'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    int j3 = parcel.readInt();
                    setRepeatMode(j3);
                    parcel1.writeNoException();
                    return true;

                // Code 44 decodes one nullable song for removeSong.
                case 44: // ','
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    Song song;
                    if(parcel.readInt() != 0)
                        song = Song.CREATOR.createFromParcel(parcel);
                    else
                        song = null;
                    removeSong(song);
                    parcel1.writeNoException();
                    return true;

                // Code 45 reads the nullable song before its boolean, matching addToQueueNow's
                // parameter order.
                case 45: // '-'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    Song song7;
                    boolean flag13;
                    if(parcel.readInt() != 0)
                        song7 = Song.CREATOR.createFromParcel(parcel);
                    else
                        song7 = null;
                    if(parcel.readInt() != 0)
                        flag13 = true;
                    else
                        flag13 = false;
                    addToQueueNow(song7, flag13);
                    parcel1.writeNoException();
                    return true;

                // Code 46 decodes a boolean, nonzero meaning true, for setRepeat.
                case 46: // '.'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    boolean flag4;
                    if(parcel.readInt() != 0)
                        flag4 = true;
                    else
                        flag4 = false;
                    setRepeat(flag4);
                    parcel1.writeNoException();
                    return true;

                // Code 47 calls resume and replies with only the exception header.
                case 47: // '/'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    resume();
                    parcel1.writeNoException();
                    return true;

                // Codes 48 and 49 each decode one nullable song: for enqueueNext and for
                // removeFromQueue respectively.
                case 48: // '0'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    Song song8;
                    if(parcel.readInt() != 0)
                        song8 = Song.CREATOR.createFromParcel(parcel);
                    else
                        song8 = null;
                    enqueueNext(song8);
                    parcel1.writeNoException();
                    return true;

                case 49: // '1'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    Song song9;
                    if(parcel.readInt() != 0)
                        song9 = Song.CREATOR.createFromParcel(parcel);
                    else
                        song9 = null;
                    removeFromQueue(song9);
                    parcel1.writeNoException();
                    return true;

                // Code 50 reads the nullable song, then the boolean, for replaceSong.
                case 50: // '2'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    Song song10;
                    if(parcel.readInt() != 0)
                        song10 = Song.CREATOR.createFromParcel(parcel);
                    else
                        song10 = null;
                    boolean flag1;
                    if(parcel.readInt() != 0)
                        flag1 = true;
                    else
                        flag1 = false;
                    replaceSong(song10, flag1);
                    parcel1.writeNoException();
                    return true;

                // Code 51 reads a typed Song list, which may be null, then a boolean, for
                // enqueueList.
                case 51: // '3'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    List list = parcel.createTypedArrayList(Song.CREATOR);
                    boolean flag;
                    if(parcel.readInt() != 0)
                        flag = true;
                    else
                        flag = false;
                    enqueueList(list, flag);
                    parcel1.writeNoException();
                    return true;

                // Codes 52 and 53 are argument-less commands with empty replies.
                case 52: // '4'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    clearQueue();
                    parcel1.writeNoException();
                    return true;

                case 53: // '5'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    next();
                    parcel1.writeNoException();
                    return true;

                // Code 54 reads the nullable song, then the int index, for insertSongAt; the index
                // is not range-checked here.
                case 54: // '6'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    Song song11;
                    if(parcel.readInt() != 0)
                        song11 = Song.CREATOR.createFromParcel(parcel);
                    else
                        song11 = null;
                    int j5 = parcel.readInt();
                    insertSongAt(song11, j5);
                    parcel1.writeNoException();
                    return true;

                // Code 55 decodes a boolean for setNotifyEnabled.
                case 55: // '7'
                    parcel.enforceInterface("com.zaltatro.android.player.IPlaybackService");
                    boolean flag12;
                    if(parcel.readInt() != 0)
                        flag12 = true;
                    else
                        flag12 = false;
                    setNotifyEnabled(flag12);
                    parcel1.writeNoException();
                    return true;

                // Binder's interface-transaction code: it writes the descriptor into the reply
                // without enforcing anything, so any client can learn which interface this binder
                // serves.
                case 1598968902: 
                    parcel1.writeString("com.zaltatro.android.player.IPlaybackService");
                    return true;
            }
        }
    }
    /**
     * Codes 17 and 18. Every method declares RemoteException because a call may cross a process
     * boundary.
     */
    boolean isLooping() throws RemoteException;
    boolean isShuffling() throws RemoteException;
    /**
     * Codes 23 and 24; both values travel as longs.
     */
    long getCurrentPosition() throws RemoteException;
    long getDuration() throws RemoteException;
    /**
     * Code 25; a null result is encoded as a single 0.
     */
    Song getNextSong() throws RemoteException;
    /**
     * Codes 26 and 27.
     */
    int getPlayingIndex() throws RemoteException;
    int getQueueSize() throws RemoteException;
    /**
     * Codes 28 and 30; each result is sent as 1 or 0.
     */
    boolean hasNext() throws RemoteException;
    boolean hasPrevious() throws RemoteException;
    /**
     * Code 31; the int is sent unchanged.
     */
    int getPlaybackState() throws RemoteException;
    void restart() throws RemoteException;
    /**
     * Code 36; nullable on the wire.
     */
    Playlist getPlaylist() throws RemoteException;
    /**
     * Codes 39 and 40 respectively, neither taking arguments.
     */
    void saveState() throws RemoteException;
    void loadState() throws RemoteException;
    void updateNotification() throws RemoteException;

    /**
     * Code 42.
     */
    int getAudioSessionId() throws RemoteException;
    /**
     * Code 43.
     */
    void setRepeatMode(int i) throws RemoteException;
    /**
     * Code 44; the song may arrive as null.
     */
    void removeSong(com.dalvotix.client.model.Song song) throws RemoteException;
    /**
     * Code 45.
     */
    void addToQueueNow(com.dalvotix.client.model.Song song, boolean flag)	throws RemoteException;
    void setRepeat(boolean flag) throws RemoteException;
    void resume() throws RemoteException;
    /**
     * Codes 48 and 49.
     */
    void enqueueNext(com.dalvotix.client.model.Song song)	throws RemoteException;
    void removeFromQueue(com.dalvotix.client.model.Song song) throws RemoteException;
    /**
     * Code 50.
     */
    void replaceSong(com.dalvotix.client.model.Song song, boolean flag)	throws RemoteException;
    /**
     * Code 51; songs may be null when the caller sent a negative length.
     */
    void enqueueList(List<com.dalvotix.client.model.Song> songs, boolean flag)
            throws RemoteException;
    void clearQueue() throws RemoteException;
    void next() throws RemoteException;
    /**
     * Code 54.
     */
    void insertSongAt(com.dalvotix.client.model.Song song, int index)
            throws RemoteException;
    void setNotifyEnabled(boolean flag) throws RemoteException;

    /**
     * Code 3; a null return is encoded as a single 0.
     */
    com.dalvotix.client.model.Song getCurrentSong() throws RemoteException;
    void pause() throws RemoteException;
    void release() throws RemoteException;
    void play() throws RemoteException;
    void playSong(com.dalvotix.client.model.Song song) throws RemoteException;
    void stop() throws RemoteException;
    /**
     * Code 8; the position is a long on the wire.
     */
    void seekTo(long position) throws RemoteException;
    void close() throws RemoteException;
    void skipBy(long offset) throws RemoteException;
    void setShuffle(boolean shuffle) throws RemoteException;
    void reset() throws RemoteException;
    /**
     * Code 1; the song may arrive as null.
     */
    void playSongWithFlag(com.dalvotix.client.model.Song song,
                          boolean isMyCollection) throws RemoteException;
    void flushQueue() throws RemoteException;
    void togglePlayPause() throws RemoteException;
    void rewind() throws RemoteException;
    void fastForward() throws RemoteException;
    void playUrl(String s) throws RemoteException;
    /**
     * Code 20.
     */
    boolean hasPlayMode(int mode) throws RemoteException;
    void setLyricPath(String path) throws RemoteException;
    void setPlaylist(Playlist playlist) throws RemoteException;
    /**
     * Code 34; a null return is encoded as a single 0.
     */
    AudioInfo getAudioInfo(String path) throws RemoteException;
    void setAlbumArt(String path) throws RemoteException;
    /**
     * Code 29; the arguments are read in exactly this order.
     */
    void addSong(boolean shuffle, Song song, int position)
            throws RemoteException;

    /**
     * Code 37; songs may be null.
     */
    void playListFrom(List<Song> songs, int pos, boolean isMyCollection)
            throws RemoteException;

    void addToQueue(Song song) throws RemoteException;

    /**
     * Code 21; the result travels as 1 or 0.
     */
    boolean cacheSong(String songId, boolean isFromSongNotification) throws RemoteException;
}
