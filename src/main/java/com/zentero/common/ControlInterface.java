/*
 * The out-SDK passes this control to the container, which calls it with a control code.
 */
package com.zentero.common;

/**
 * 外层SDK交给容器的控制
 */
public interface ControlInterface {

  void onCreateControl(int controlCode);
}
