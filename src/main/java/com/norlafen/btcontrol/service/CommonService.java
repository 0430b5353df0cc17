package com.norlafen.btcontrol.service;

import android.app.Service;

/**
 * Base of the app's own started services (MusicService). Subclasses supply onBind and call
 * super from onCreate and onDestroy.
 */
public abstract class CommonService extends Service {
}
