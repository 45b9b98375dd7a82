/*
 * An empty ViewModel with no state or methods of its own.
 */
package com.lanvifen.wisdomclassstu.models

import androidx.lifecycle.ViewModel

class BaseOnClassModel : ViewModel()
