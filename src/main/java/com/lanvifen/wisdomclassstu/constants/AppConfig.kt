package com.lanvifen.wisdomclassstu.constants

/** The same directories under this package, as the settings screen imports them. */
typealias AppConfig = com.lanvifen.wisdomclassstu.config.AppConfig
