package com.bravenor.kugouthirdpartlogin.f;

/**
 * The AES keys of the Kugou quick login by name: 16 characters of key followed by 16 of IV.
 * The real keys are not part of the project; these placeholders (like the other SDK keys of the
 * project) decrypt nothing, so the quick login finds no Kugou account.
 */
public class AesKeyProvider {

    public String getKey(String name) {
        if ("kugou_quick_aes".equals(name)) {
            return "YOUR_KUGOU_AES_KYOUR_KUGOU_AESIV";
        }
        return "";
    }
}
