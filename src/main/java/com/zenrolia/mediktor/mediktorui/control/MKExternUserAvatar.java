/*
 * Shows an extern user as an avatar: the first character of their full name as text, replaced by
 * their face image when one is available.
 */
package com.zenrolia.mediktor.mediktorui.control;

import android.content.Context;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.github.abdularis.civ.AvatarImageView;
import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;

public class MKExternUserAvatar extends AvatarImageView {
    public MKExternUserAvatar(Context context) {
        super(context);
    }

    public MKExternUserAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExternUser(ExternUserVO externUserVO) {
        String nickname = "?";
        if (externUserVO != null && externUserVO.getFullName() != null)
            nickname = externUserVO.getFullName();
        // A name of one character, or an empty name, is used whole. For example, "Maria" gives
        // "M", and a missing user or name gives "?".
        String shortNickName = nickname.length() > 1 ? nickname.substring(0, 1) : nickname;
        setText(shortNickName);

        String imageFace = externUserVO == null ? "" : externUserVO.getImageFace();
        // Glide loads the image asynchronously from the current activity; when there is no usable
        // image, the letter set above stays.
        if (imageFace != null && Utils.normalizeString(imageFace).length() > 0 ) {
            Glide.with(MediktorApp.getInstance().getCurrentActivity()).load(imageFace).into(this);
        }
    }

    public void setColor(int color) {
        setAvatarBackgroundColor(color);
    }

}
