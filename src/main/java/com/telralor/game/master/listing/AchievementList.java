/*
 * Loads task groups for the current game and category from a URL that the game config supplies,
 * and keeps them as TaskGroup objects, each holding its Task entries. parseItems always reads the
 * "items" array. For game id "wow" it also reads either "lm_items" or "bl_items", depending on the
 * role's camp value. parseTasks turns each titled element into a group and each element of its
 * "ditems" array into a Task. It maps string and integer flags to booleans and resolves a target
 * rank through the game's DuanweiTable. No query parameters are sent.
 */
package com.telralor.game.master.listing;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.util.JsonUtil;
import com.telralor.game.master.games.config.GameCategoryUtils;
import com.telralor.game.master.item.PagedList;
import com.telralor.game.master.item.Seller;
import com.telralor.game.master.user.RoleManager.CharacterInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AchievementList extends PagedList 
{
	/**
	 * An inner class, so each group belongs to the list that created it. Its title and tasks can
	 * only be set from within this file.
	 */
	public class TaskGroup
	{
		private String title = "";
		public String description = "";
		private ArrayList<Task> tasks = new ArrayList<AchievementList.Task>();

		public int getTaskCount()
		{
			return this.tasks.size();
		}

		public Task getTask(int i)
		{
			return this.tasks.get(i);
		}

		public String getTitle()
		{
			return this.title;
		}

		private void addTask(Task task)
		{
			this.tasks.add(task);
		}
	}

	/**
	 * Counts such as maxFinish, maxBuyQty, startQty and targetQty use -1 when no value was given.
	 */
	public class Task
	{
		public String id;
		public String group;
		public String content;
		public String display;
		public boolean needResultInfo;
		public boolean lockFinish;
		public String finish = "";
		public int maxFinish = -1;
		public int targetUnit;
		public boolean isProbability;
		public boolean isMultiQty;
		public boolean finishByQty;
		public boolean noMinQty;
		public int maxBuyQty = -1;
		public int startQty = -1;   // 客户需求的起始值
		public int targetQty = -1; //的目标数量
		public String unitName = "";
		public String finishUnitName = "";
		public String finishMeasureQty = "";
		public String refPrice = "";

		private String name;

		/**
		 * parseTasks overwrites every flag set here. targetUnit stays 0 unless a target rank is
		 * found in the game's table.
		 */
		public Task()
		{
			targetUnit = 0;
			isProbability = false;
			this.needResultInfo = false;
			this.lockFinish = true;
			this.isMultiQty = false;
			this.finishByQty = true;
			this.noMinQty = true;
		}

		/**
		 * display wins when non-empty. Otherwise name is returned, which is null for a Task not
		 * built by parseTasks.
		 */
		public String getDisplayName()
		{
			if (this.display != null && this.display.length() > 0)
			{
				return this.display;
			}
			return this.name;
		}

		/**
		 * Null or empty falls back to the fixed default unit name, the same one parseTasks passes
		 * as its JSON default.
		 */
		public void setFinishUnitName(String unitName)
		{
			if (unitName == null || unitName.equals(""))
			{
				unitName = "小时";
			}
			this.finishUnitName = unitName;
		}

		/**
		 * Null or empty falls back to "1".
		 */
		public void setFinishMeasureQty(String qty)
		{
			if (qty == null || qty.equals(""))
			{
				qty = "1";
			}
			this.finishMeasureQty = qty;
		}
	}

	private ArrayList<TaskGroup> groups = new ArrayList<AchievementList.TaskGroup>();
	private Seller source;

	public int getCount() {
		return this.groups.size();
	}

	@Override
	public Object getObject(int i) {
		return this.groups.get(i);
	}

	public TaskGroup getGroup(int i)
	{
		return this.groups.get(i);
	}

	@Override
	public void clear()
	{
		this.groups.clear();
	}

	@Override
	public boolean parseItems(JSONObject jsonObject, String responseInfo) {
		try {
			if (jsonObject == null) 
			{
				jsonObject = new JSONObject(responseInfo);
			}
			// Parallel arrays: zhenying[i] decides whether itemNames[i] is read. Index 0 is always
			// on.
			String itemNames[] = {"items", "lm_items", "bl_items"};
			boolean zhenying[] = {true, false, false};
			// Only a role whose gameId is "wow" and whose camp is set can enable one of the two
			// camp arrays. Any other camp value leaves both off.
			CharacterInfo info = GameApp.getUserManager(null).getRole(gameParams.game, null);
			if (info != null && info.zhenying != null && info.gameId.equals("wow"))
			{
				// For example, a role whose camp matches this first value reads "items" and then
				// "lm_items", and their groups are appended in that order.
				if (info.zhenying.equals("联盟"))
				{
					zhenying[1] = true;
				}
				else if (info.zhenying.equals("部落"))
				{
					zhenying[2] = true;
				}
			}
			for(int i=0; i<itemNames.length; i++)
			{
				if (!zhenying[i])
				{
					continue;
				}
				// An enabled array that is missing from the reply is skipped without error.
				Object itemsTmp = jsonObject.opt(itemNames[i]);
				if (itemsTmp != null) 
				{
					JSONArray itemsJson = (JSONArray) itemsTmp;
					parseTasks(itemNames[i], itemsJson);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		// There is no server status check. Malformed JSON returns false.
		return true;
	}

	/**
	 * Exceptions go up to parseItems, which returns false. Groups added before the failure stay in
	 * the list.
	 */
	private void parseTasks(String itemName, JSONArray itemsJson) throws JSONException 
	{
		for (int i = 0; i < itemsJson.length(); i++) 
		{
			JSONObject item = (JSONObject) itemsJson.get(i);

			String title = JsonUtil.optString(item, "title", "");
			// An element without a title is dropped entirely, along with any tasks it holds.
			if (title.equals(""))
			{
				continue;
			}
			// getJSONArray throws when "ditems" is missing, so one titled element without tasks
			// fails the whole parse.
			JSONArray taskArray = item.getJSONArray("ditems");
			
			TaskGroup group = new TaskGroup();
			group.title = title;
			group.description = JsonUtil.optString(item, "description", "");

			int taskCount = taskArray.length();
			for (int j=0; j<taskCount; j++)
			{
				JSONObject taskJsonObj = (JSONObject) taskArray.get(j);
				
				Task task = new Task();
				task.name = JsonUtil.optString(taskJsonObj, "name", "");
				task.id = JsonUtil.optString(taskJsonObj, "id", "");
				task.group = JsonUtil.optString(taskJsonObj, "group", "");
				task.display = JsonUtil.optString(taskJsonObj, "display", "");
				task.content = JsonUtil.optString(taskJsonObj, "content", "");
				task.unitName = JsonUtil.optString(taskJsonObj, "unit_name", "");
				task.setFinishUnitName(JsonUtil.optString(taskJsonObj, "finish_unit_name", "小时"));
				task.setFinishMeasureQty(JsonUtil.optString(taskJsonObj, "finish_measure_qty", "1"));
				// Only the string "1" counts as true; "0", a missing value or anything else is
				// false.
				task.lockFinish = JsonUtil.optString(taskJsonObj, "lock_finish", "0").equals("1");
				task.needResultInfo = JsonUtil.optString(taskJsonObj, "is_need_result_info", "0").equals("1");
				task.finish = JsonUtil.optString(taskJsonObj, "finish", "");
				task.maxFinish = JsonUtil.optInt(taskJsonObj, "max_finish", -1);
				task.maxBuyQty = JsonUtil.optInt(taskJsonObj, "max_buy_qty", -1);
				task.startQty = JsonUtil.optInt(taskJsonObj, "start_qty", -1);
				task.targetQty = JsonUtil.optInt(taskJsonObj, "target_qty", -1);
				// is_multi_qty must be exactly 1. For finish_by_qty and no_minqty, any non-zero
				// value is true; finish_by_qty defaults to 1 and so to true.
				task.isMultiQty = JsonUtil.optInt(taskJsonObj, "is_multi_qty", 0) == 1;
				task.finishByQty = (JsonUtil.optInt(taskJsonObj, "finish_by_qty", 1) != 0);
				task.noMinQty = (JsonUtil.optInt(taskJsonObj, "no_minqty", 0) != 0);
				task.refPrice = JsonUtil.optString(taskJsonObj, "ref_price", "");

				String targetDuanwei = JsonUtil.optString(taskJsonObj, "target_duanwei", "");
				// An empty rank, or a game with no rank table, leaves targetUnit at 0.
				if (targetDuanwei.length() > 0)
				{
					GameCategoryUtils.DuanweiTable data = GameApp.getGameConfigs(null).get(gameParams.game).getDuanweiTable();
					if (data != null)
					{
						task.targetUnit = data.getLevel(targetDuanwei);
					}
				}
				task.isProbability = JsonUtil.optString(taskJsonObj, "isprobability", "").equals("1");

				group.addTask(task);
			}
			// A group is added even when its "ditems" array is empty.
			this.groups.add(group);
		}
	}

	@Override
	protected String buildUrl() {
		// The URL comes per category from the game's config rather than from a fixed path.
		return GameApp.getGameConfigs(null).get(gameParams.game).getListUrl(gameParams.category);
	}

	@Override
	protected NamePairsList buildParams() {
		// No parameters; the URL alone selects the data.
		return null;
	}

	@Override
	protected int getMethod() {
		return 0;
	}

	@Override
	protected boolean isSecure() {
		return false;
	}

}
