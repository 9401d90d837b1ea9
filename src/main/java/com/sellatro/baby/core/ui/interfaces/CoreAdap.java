/*
 * Declares no methods, so it only marks a type.
 */
package com.sellatro.baby.core.ui.interfaces;

public interface CoreAdap {

}
