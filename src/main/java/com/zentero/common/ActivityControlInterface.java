/*
 * Lets the out-SDK hand its control object and code to the container.
 */
package com.zentero.common;

/**
 * 容器一侧：外层SDK通过它交回自己的控制和创建控制所用的代码
 */
public interface ActivityControlInterface {

  void setControl(ControlInterface control, int controlCode);
}
