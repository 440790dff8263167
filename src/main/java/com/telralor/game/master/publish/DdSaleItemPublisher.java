/*
 * Publishes a DD-type listing to the seller/add/add_dd endpoint, acting as its own source of
 * server region, server name and sale times. It adds DD fields such as level, content,
 * requirement, finish and combo package on top of the base payload. It also publishes even when
 * region or server name is empty.
 */
package com.telralor.game.master.publish;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.util.JsonUtil;
import com.telralor.game.master.product.info.ProductInfo;

public class DdSaleItemPublisher extends BaseSaleItemPublisher implements
		BaseSaleItemPublisher.PublishServerInfo,
		BaseSaleItemPublisher.SaleTimeInfo {

	private String remark = "";
	private String sellerZhenying = "";
	private String ddOption = "";
	private String zbLevel = "";
	private String extraInfo = "";
	private String finish = "";
	private String finishUnitName = "";
	private int finishMeasureQty = 1;
	private String content = "";
	private String require = "";
	private ProductInfo.ComboPackage combo = null;
	protected String region = "";
	private String serverName = "";

	public DdSaleItemPublisher(PublishListener listener) {
		super(listener);
	}

	/**
	 * Uses the product's default tag when the seller complete type is 0, and the title for any
	 * other type.
	 */
	@Override
	protected String getPublishCategory() {
		if (this.saleProduct.getSellerCompleteType() == 0) {
			return this.saleProduct.defaultTag;
		}

		return this.title;
	}

	protected String getRemark() {
		return this.remark;
	}

	/**
	 * Returns itself for both capability keys, so server fields are always sent, and sale times
	 * are sent whenever the trade type is not 1.
	 */
	@Override
	public Object findInterface(String itf) {
		if (itf.equals(BaseSaleItemPublisher.PublishServerInfo.PUBLISH_SERVER_INFO)) {
			return this;
		} else {
			if (itf.equals(BaseSaleItemPublisher.SaleTimeInfo.SALE_TIME_INFO)) {
				return this;
			}
		}
		return null;
	}

	@Override
	protected String getPublishUrl() {
		return String.format("%s/seller/add/add_dd", HttpRequest.SERVER_URL);
	}

	public void setRemark(String str) {
		this.remark = str;
	}

	public void setSellerZhenying(String str) {
		this.sellerZhenying = str;
	}

	public void setDdOption(String str) {
		ddOption = str;
	}

	public void setZbLevel(String str) {
		zbLevel = str;
	}

	public void setExtraInfo(String str) {
		extraInfo = str;
	}

	public void setFinish(String str) {
		finish = str;
	}

	public void setFinishUnitName(String str) {
		finishUnitName = str;
	}

	public void setFinishMeasureQty(int qty) {
		finishMeasureQty = qty;
	}

	public void setContent(String str) {
		content = str;
	}

	public void setRequire(String str) {
		require = str;
	}

	private String getRequire() {
		return require;
	}

	public void setComboPackage(ProductInfo.ComboPackage comboPackage) {
		combo = comboPackage;
	}

	/**
	 * The game config lookup assumes the product's gameId has an entry; the faction field is sent
	 * only when that config requires it.
	 */
	@Override
	public void addPublishParams(NamePairsList params) {
		if (GameApp.getGameConfigs(null)
				.get(this.saleProduct.gameId).needsZhenying()) {
			params.addPair("seller_zhenying", sellerZhenying);
		}

		String supportDdOption = saleProduct.getAttribute("", "");
		if (supportDdOption.equals("1")) {
			params.addPair("", ddOption);
		}

		params.addPair("zblevel", zbLevel);

		params.addPair("", extraInfo);
		params.addPair("content", JsonUtil.encode(content));
		params.addPair("require", JsonUtil.encode(this.getRequire()));

		params.addPair("finish", finish);
		params.addPair("finish_unit_name", finishUnitName);
		// Defaults to 1 when the caller never sets it.
		params.addPair("finish_measure_qty", "" + finishMeasureQty);
		if (this.saleProduct.isMultiQty()) {
			params.addPair("is_multi_qty", "1");
		}
		if (this.saleProduct.needGameScreenshot()) {
			params.addPair("need_game_screenshot", "1");
		}

		// Combo id and title are sent only after setComboPackage has been called with a package.
		if (combo != null) {
			params.addPair("taocan_id", combo.id);
			params.addPair("taocan_title", combo.title);
		}
	}

	public void setRegion(String area) {
		region = area;
	}

	public void setServerName(String strName) {
		serverName = strName;
	}

	@Override
	public String getServerRegion() {
		return region;
	}

	@Override
	public String getServerName() {
		return serverName;
	}

	/**
	 * Replaces the base check, so an empty or null region or server name no longer blocks
	 * publishing.
	 */
	@Override
	protected boolean isPublishable() {
		return true;
	}
}
