package WMDBClientInterface;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Answer to a push request: 1 when it carries a message, below 0 on error; and the current version.
 */
public final class stWMDBAndroidPushRsp extends JceStruct
{
	public int retAndroidPush = 0;
	public stAndroidPush androidPush = null;
	public int curPushVersion = 0;

	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.retAndroidPush, 0);
		_os.write(this.androidPush, 1);
		_os.write(this.curPushVersion, 2);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		this.retAndroidPush = _is.read(this.retAndroidPush, 0, false);
		this.androidPush = _is.read(new stAndroidPush(), 1, false);
		this.curPushVersion = _is.read(this.curPushVersion, 2, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.retAndroidPush, "retAndroidPush");
		_ds.display(this.androidPush, "androidPush");
		_ds.display(this.curPushVersion, "curPushVersion");
	}
}
