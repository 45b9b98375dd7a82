/*
 * Every property is var, so items can change in place; isActive defaults to false.
 */
package com.lanvifen.wisdomclassstu.models.beans

data class UserCenterItemBean(var iconRes:Int,var name:String,var content:String,var isActive:Boolean=false)
