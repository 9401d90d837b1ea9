/*
 * Receives a piece of text together with the TagType it belongs to.
 */
package cn.com.melnovia.listener;

import cn.com.melnovia.enumparams.TagType;

public interface TextTagListener {
   public void back(CharSequence text,TagType tagType);
}
