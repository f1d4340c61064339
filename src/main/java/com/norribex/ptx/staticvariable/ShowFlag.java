/*
 * Bit flags for kinds of new message; the single flags are distinct powers of two, so they combine
 * with OR, and WITH_ME_HALL_GROUP is 2 | 4.
 */
package com.norribex.ptx.staticvariable;

public interface ShowFlag {
	int NO_MESSAGE = 0;
	// 朋友圈有新信息
	int FRIENDS = 1;
	// [传递与我有关的]佛圈有新信息
	int WITH_ME_HALL = 2;
	// [传递与我有关的]圈子有新信息
	int WITH_ME_GROUP = 4;
	// 群组聊天有了新的信息
	int GROUP_MESSAGE = 8;
	// [传递与我有关的]圈子、佛圈有新信息
	int WITH_ME_HALL_GROUP = 6;
}
