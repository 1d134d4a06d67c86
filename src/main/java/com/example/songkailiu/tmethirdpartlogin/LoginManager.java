/*
 * Holds one shared login listener: the login activity fires notifyLogin or notifyClose, and
 * callers replace the listener with setListener. reset drops the instance along with its listener.
 */
package com.example.songkailiu.tmethirdpartlogin;

public class LoginManager {
    /**
     * Built on the first getInstance call; after reset, the next call builds a fresh one with the
     * no-op listener again.
     */
    private static LoginManager instance;
    private LoginListener listener;

    public static LoginManager getInstance(){
        if (instance == null){
            instance = new LoginManager();
        }
        return instance;
    }

    public static void reset(){
        instance = null;
    }

    private LoginManager(){
        // Starts with a no-op listener, so notifications sent before setListener do nothing.
        listener = new LoginListener() {
            @Override
            public void onLogin(String userName, String nickname, String userId, String avatarUrl) {

            }

            @Override
            public void onClose() {

            }
        };
    }

    void notifyLogin(String userName, String nickname, String userId, String avatarUrl){
        listener.onLogin(userName,nickname,userId,avatarUrl);
    }
    void notifyClose(){
        listener.onClose();
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    public interface LoginListener{
        void onLogin(String userName,String nickname,String userId,String avatarUrl);
        void onClose();
    }

}
