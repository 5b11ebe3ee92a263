/*
 * Shows cover images for one training category and opens the matching video when one is tapped.
 * onCreateView reads typeId from the arguments, then setupList picks a fixed five-image array for
 * types 1 to 3, wraps each id in an ImageItem and binds them through ImageGridAdapter. The click
 * listener reads typeId back from this fragment, so typeId has to be set before setupList runs.
 */
package com.selvilix.page;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selvilix.adapter.ImageGridAdapter;
import com.selvilix.ledonmobiledevice.R;
import com.selvilix.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表演示Fragment
 * 
 */
public class ChildVideoListFragment extends Fragment {

	private ListView listView;
	private ImageGridAdapter adapter;
	private int[] imageIds;
	int typeId;

	private List items = new ArrayList();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_child_toachvideo, container, false);// 加载布局

		// The fragment must be created with an arguments bundle; typeId selects the image set in
		// setupList.
		typeId = getArguments().getInt("typeId");

		setupList(view);
		return view;
	}

	/**
	 * 初始化组件控件
	 * 
	 * @param view
	 */
	private void setupList(View view) {

		listView = (ListView) view.findViewById(R.id.toachvideo_listView);

		if (typeId == 1) {
			// 塑身瘦身
			imageIds = new int[] { R.drawable.lose_weight1, R.drawable.lose_weight2, R.drawable.lose_weight4, R.drawable.lose_weight5, R.drawable.lose_weight6 };
		} else if (typeId == 2) {
			// 健美练身
			imageIds = new int[] { R.drawable.nice_body1, R.drawable.nice_body3, R.drawable.nice_body5, R.drawable.nice_body7, R.drawable.nice_body9 };
		} else if (typeId == 3) {
			// 肌肉锻炼
			imageIds = new int[] { R.drawable.musle_exercise1, R.drawable.musle_exercise2, R.drawable.musle_exercise3, R.drawable.musle_exercise4, R.drawable.musle_exercise5 };
		}

		// 本Fragment会被不同分类复用：每次按当前typeId重建封面
		items.clear();
		if (items.size() == 0) {
			// One ImageItem per id, in array order, so list position i shows imageIds[i] and is
			// sent as the video id.
			for (int i = 0; i < imageIds.length; i++) {
				ImageItem item = new ImageItem();
				item.setImageRes(imageIds[i]);
				items.add(item);
			}
		}

		adapter = new ImageGridAdapter(items, getActivity());
		// 设置适配器
		listView.setAdapter(adapter);
		// 设置条目点击事件监听器
		listView.setOnItemClickListener(new ChildVideoItemClickListener(ChildVideoListFragment.this));
	}
}
