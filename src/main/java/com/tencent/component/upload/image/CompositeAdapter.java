/*
 * Shows several adapters as one list in the order they were added. A flat position is mapped to a
 * child by walking the children and subtracting each one's getCount, and a change in any added
 * child is forwarded as a change of the whole list. Each child's view types are moved into their
 * own range so types of different children never collide.
 */
package com.tencent.component.upload.image;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class CompositeAdapter extends BaseAdapter
{
  /**
   * Children in display order; each is registered with dataObserver when added.
   */
  private final ArrayList<Adapter> adapters = new ArrayList();

  private DataSetObserver dataObserver = new DataSetObserver()
  {
    @Override
    public void onChanged()
    {
      CompositeAdapter.this.notifyDataSetChanged();
    }
  };

  public void addAdapter(BaseAdapter adapter)
  {
    this.adapters.add(adapter);
    adapter.registerDataSetObserver(this.dataObserver);
  }

  public void removeAdapter(BaseAdapter adapter)
  {
    this.adapters.remove(adapter);
    notifyDataSetChanged();
  }

  @Override
  public int getCount()
  {
    int total = 0;
    int size = this.adapters.size();
    for (int i = 0; i < size; ++i)
      total += ((Adapter)this.adapters.get(i)).getCount();
    return total;
  }

  @Override
  public Object getItem(int position)
  {
    // Example with counts 3 and 4: position 5 is past the first child (5 ≥ 3) and becomes 2 in the
    // second; any position of 7 or more gives null.
    int size = this.adapters.size(); for (int i = 0; i < size; ++i) {
      Adapter it = (Adapter)this.adapters.get(i);
      int index = it.getCount();
      if (position < index)
        return it.getItem(position);
      position -= index;
    }
    return null;
  }

  @Override
  public long getItemId(int position)
  {
    // IDs are flat positions, which shift when a child changes, so hasStableIds returns false.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    int i = 0;
    int size = this.adapters.size();
    
    while (i < size) {
      Adapter adapter = (Adapter)this.adapters.get(i);
      int count = adapter.getCount();
      if (position < count)
        return adapter.getView(position, convertView, parent);
      ++i;
      position -= count;
    }
    return null;
  }

  @Override
  public boolean isEmpty()
  {
    return getCount() == 0;
  }

  @Override
  public boolean hasStableIds()
  {
    return false;
  }

  @Override
  public boolean areAllItemsEnabled()
  {
    return false;
  }

  @Override
  public boolean isEnabled(int position)
  {
    int i = 0;
    int size = this.adapters.size();
    
    while (i < size) {
      // The cast holds because addAdapter accepts only BaseAdapter.
      BaseAdapter adapter = (BaseAdapter)this.adapters.get(i);
      int count = adapter.getCount();
      if (position < count) {
        return adapter.isEnabled(position);
      }
      ++i;
      position -= count;
    }
    return false;
  }

  @Override
  public int getViewTypeCount()
  {
    // Starts at 1 so type 0 is never given to a child; children with 2 and 3 types give 6 in all.
    int length = 1;
    int size = this.adapters.size();
    for (int i = 0; i < size; ++i) {
      length += ((Adapter)this.adapters.get(i)).getViewTypeCount();
    }return length;
  }

  @Override
  public int getItemViewType(int position)
  {
    int i = 0;
    // Each child's types are shifted past those of earlier children: with 2 and 3 types, the
    // second child's type 0 becomes 1 + 2 + 0 = 3. Positions out of range give -1,
    // Adapter.IGNORE_ITEM_VIEW_TYPE.
    int offset = 1;
    int size = this.adapters.size();
    
    while (i < size) {
      Adapter adapter = (Adapter)this.adapters.get(i);
      int count = adapter.getCount();
      if (position < count)
        return offset + adapter.getItemViewType(position);
      position -= count;
      offset += adapter.getViewTypeCount();
      ++i;
    }
    return -1;
  }
}
