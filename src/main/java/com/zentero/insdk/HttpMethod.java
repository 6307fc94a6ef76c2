package com.zentero.insdk;

/**
 * HTTP请求方法
 */
public enum HttpMethod {
  /**
   * POST method.
   */
  POST,
  /**
   * GET method.
   */
  GET;
}
