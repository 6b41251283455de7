/*
 * Stand-in for the AppIron library's service connection (ai.sec.obf, shipped inside the vendor's
 * AAR, not served by any registry). It hands the bound service to AppIron and keeps its state.
 */
package ai.sec.obf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixvivia.appiron.android.AppIron;
import com.ixvivia.appiron.android.service.IAppIronService;

public class AppIronServiceConnection implements ServiceConnection {

	private final AppIron appIron;

	public AppIronServiceConnection(AppIron appIron) {
		this.appIron = appIron;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		AppIron.setAppIronService(appIron, (IAppIronService) service);
		AppIron.setServiceBound(appIron, true);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		AppIron.setAppIronService(appIron, null);
		AppIron.setServiceBound(appIron, false);
	}
}
