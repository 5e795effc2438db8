package com.mivario.clash.service.models

/** The notification texts the app sends: the same thing as the tracker's ExtendedNotificationParams. */
typealias NotificationParams = app.lifecycle.ExtendedNotificationParams
