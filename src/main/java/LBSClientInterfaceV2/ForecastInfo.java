/*
 * Carries one day of forecast between client and peer as a JCE struct: writeTo encodes every field
 * under a fixed numeric tag, readFrom decodes them by the same tags, and display prints them for
 * logging. All three methods walk the fields in one order, tags 0 to 33. A field that is added or
 * moved must get the same tag in all three places and in the peer's definition. Instances share no
 * state, and each object owns its own field values.
 */
package LBSClientInterfaceV2;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Forecast of one day: weather, wind direction and force by day (b) and night (e), temperatures, the UV index,
 * and life indexes, each an index with its level (_n).
 */
public final class ForecastInfo extends JceStruct
{
	/**
	 * Tag 0; the day as text, with no parsing or check done here.
	 */
	public String _date = "";
	/**
	 * Tag 1; the numeric UV index, held apart from the text pair _uv and _uv_n at tags 30 and 31.
	 */
	public int _uv_idx = 0;
	public String _bwea = "";
	public String _ewea = "";
	public String _bwd = "";
	public String _ewd = "";
	public String _bws = "";
	public String _ews = "";
	/**
	 * Tags 8 and 9 hold the day's extremes as short, so only values from -32768 to 32767 fit.
	 */
	public short _tmax = 0;
	public short _tmin = 0;
	/**
	 * From here each index takes two tags: the index text at an even tag and its level (_n) at the
	 * next odd one. For example, _ct is at 10 and _ct_n at 11, up to _zs at 32 and _zs_n at 33.
	 */
	public String _ct = "";
	public String _ct_n = "";
	public String _co = "";
	public String _co_n = "";
	public String _cl = "";
	public String _cl_n = "";
	public String _ac = "";
	public String _ac_n = "";
	public String _xc = "";
	public String _xc_n = "";
	public String _ys = "";
	public String _ys_n = "";
	public String _pl = "";
	public String _pl_n = "";
	public String _pj = "";
	public String _pj_n = "";
	public String _ls = "";
	public String _ls_n = "";
	public String _gj = "";
	public String _gj_n = "";
	public String _uv = "";
	public String _uv_n = "";
	public String _zs = "";
	public String _zs_n = "";

	@Override
	public void writeTo(JceOutputStream _os)
	{
		// Fields are written in ascending tag order, which is the order readFrom consumes them in.
		_os.write(this._date, 0);
		_os.write(this._uv_idx, 1);
		_os.write(this._bwea, 2);
		_os.write(this._ewea, 3);
		_os.write(this._bwd, 4);
		_os.write(this._ewd, 5);
		_os.write(this._bws, 6);
		_os.write(this._ews, 7);
		_os.write(this._tmax, 8);
		_os.write(this._tmin, 9);
		_os.write(this._ct, 10);
		_os.write(this._ct_n, 11);
		_os.write(this._co, 12);
		_os.write(this._co_n, 13);
		_os.write(this._cl, 14);
		_os.write(this._cl_n, 15);
		_os.write(this._ac, 16);
		_os.write(this._ac_n, 17);
		_os.write(this._xc, 18);
		_os.write(this._xc_n, 19);
		_os.write(this._ys, 20);
		_os.write(this._ys_n, 21);
		_os.write(this._pl, 22);
		_os.write(this._pl_n, 23);
		_os.write(this._pj, 24);
		_os.write(this._pj_n, 25);
		_os.write(this._ls, 26);
		_os.write(this._ls_n, 27);
		_os.write(this._gj, 28);
		_os.write(this._gj_n, 29);
		_os.write(this._uv, 30);
		_os.write(this._uv_n, 31);
		_os.write(this._zs, 32);
		_os.write(this._zs_n, 33);
	}

	@Override
	public void readFrom(JceInputStream _is)
	{
		// Every read passes false for required, so a tag missing from the input does not fail the
		// decode; numeric reads also get the field's current value as their fallback.
		this._date = _is.readString(0, false);
		this._uv_idx = _is.read(this._uv_idx, 1, false);
		this._bwea = _is.readString(2, false);
		this._ewea = _is.readString(3, false);
		this._bwd = _is.readString(4, false);
		this._ewd = _is.readString(5, false);
		this._bws = _is.readString(6, false);
		this._ews = _is.readString(7, false);
		this._tmax = _is.read(this._tmax, 8, false);
		this._tmin = _is.read(this._tmin, 9, false);
		this._ct = _is.readString(10, false);
		this._ct_n = _is.readString(11, false);
		this._co = _is.readString(12, false);
		this._co_n = _is.readString(13, false);
		this._cl = _is.readString(14, false);
		this._cl_n = _is.readString(15, false);
		this._ac = _is.readString(16, false);
		this._ac_n = _is.readString(17, false);
		this._xc = _is.readString(18, false);
		this._xc_n = _is.readString(19, false);
		this._ys = _is.readString(20, false);
		this._ys_n = _is.readString(21, false);
		this._pl = _is.readString(22, false);
		this._pl_n = _is.readString(23, false);
		this._pj = _is.readString(24, false);
		this._pj_n = _is.readString(25, false);
		this._ls = _is.readString(26, false);
		this._ls_n = _is.readString(27, false);
		this._gj = _is.readString(28, false);
		this._gj_n = _is.readString(29, false);
		this._uv = _is.readString(30, false);
		this._uv_n = _is.readString(31, false);
		this._zs = _is.readString(32, false);
		this._zs_n = _is.readString(33, false);
	}

	@Override
	public void display(StringBuilder _os, int _level)
	{
		// Prints each field under its own name at the given nesting level, in tag order.
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this._date, "_date");
		_ds.display(this._uv_idx, "_uv_idx");
		_ds.display(this._bwea, "_bwea");
		_ds.display(this._ewea, "_ewea");
		_ds.display(this._bwd, "_bwd");
		_ds.display(this._ewd, "_ewd");
		_ds.display(this._bws, "_bws");
		_ds.display(this._ews, "_ews");
		_ds.display(this._tmax, "_tmax");
		_ds.display(this._tmin, "_tmin");
		_ds.display(this._ct, "_ct");
		_ds.display(this._ct_n, "_ct_n");
		_ds.display(this._co, "_co");
		_ds.display(this._co_n, "_co_n");
		_ds.display(this._cl, "_cl");
		_ds.display(this._cl_n, "_cl_n");
		_ds.display(this._ac, "_ac");
		_ds.display(this._ac_n, "_ac_n");
		_ds.display(this._xc, "_xc");
		_ds.display(this._xc_n, "_xc_n");
		_ds.display(this._ys, "_ys");
		_ds.display(this._ys_n, "_ys_n");
		_ds.display(this._pl, "_pl");
		_ds.display(this._pl_n, "_pl_n");
		_ds.display(this._pj, "_pj");
		_ds.display(this._pj_n, "_pj_n");
		_ds.display(this._ls, "_ls");
		_ds.display(this._ls_n, "_ls_n");
		_ds.display(this._gj, "_gj");
		_ds.display(this._gj_n, "_gj_n");
		_ds.display(this._uv, "_uv");
		_ds.display(this._uv_n, "_uv_n");
		_ds.display(this._zs, "_zs");
		_ds.display(this._zs_n, "_zs_n");
	}
}
