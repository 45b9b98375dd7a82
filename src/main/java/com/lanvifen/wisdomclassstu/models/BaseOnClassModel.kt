package com.lanvifen.wisdomclassstu.models

import android.arch.lifecycle.ViewModel

/**
 * A ViewModel with no state or members of its own.
 */
class BaseOnClassModel : ViewModel()
