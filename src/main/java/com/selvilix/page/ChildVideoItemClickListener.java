/*
 * Opens the video screen for a tapped list entry, passing the list's category and the tapped
 * position.
 */
package com.selvilix.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

class ChildVideoItemClickListener implements AdapterView.OnItemClickListener {

	final ChildVideoListFragment outerComponent;

	ChildVideoItemClickListener(ChildVideoListFragment outerComponent) {
		this.outerComponent = outerComponent;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Intent intent = new Intent(outerComponent.getActivity(), VideoActivity.class);

		Bundle bundle = new Bundle();
		// activityMark and intentId are always 0 here; a tap on entry 2 in category 3 sends itemId
		// 3 and videoId 2.
		bundle.putInt("activityMark", 0);
		bundle.putInt("intentId", 0);
		// 项目ID
		bundle.putInt("itemId", outerComponent.typeId);
		// 视频ID（列表位置）
		bundle.putInt("videoId", position);
		
		intent.putExtras(bundle);
		outerComponent.startActivity(intent);
	}
}
