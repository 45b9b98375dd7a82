package com.lanvifen.wisdomclassstu.models.beans

/**
 * 网络请求基础类
 */
class NetBaseBean<T>(var status: Int = 1,
                     var msg: String = "数据解析错误",
                     var data: T? = null
)
