package com.sybebex.jjzk1217.thirdparty.ali;

/**
 * 支付宝接口（目前没有代码发起支付宝支付，只作为类型使用）
 */
public class AliApi {
}
