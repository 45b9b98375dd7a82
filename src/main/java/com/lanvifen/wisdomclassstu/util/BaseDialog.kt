/*
 * Declares BaseDialog as a Glide AppGlideModule subclass with nothing overridden.
 */
package com.lanvifen.wisdomclassstu.util

class BaseDialog : com.bumptech.glide.module.AppGlideModule()
