/*
 * Empty BaseActivity subclass; every behaviour it has is inherited.
 */
package com.sellatro.baby.act.shequ;

import com.sellatro.baby.core.ui.base.BaseActivity;

public class ActWriteAtOld extends BaseActivity {
}
