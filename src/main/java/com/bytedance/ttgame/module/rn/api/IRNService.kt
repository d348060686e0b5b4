package com.bytedance.ttgame.module.rn.api

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

import com.bytedance.ttgame.core.SdkConfig
import com.bytedance.ttgame.framework.module.spi.IService
import com.bytedance.ttgame.module.rn.api.model.GmUploadInfo
import com.facebook.react.ReactPackage

/**
 * Contract of the RN module as an IService. Most calls need an Activity. The exceptions are init,
 * which takes the Application, and copyCommonBundle, which takes any Context. registerRNAPI,
 * fetchActivityUrlById and registerRNUnityNotificationListener take none. Query results arrive
 * through listener callbacks rather than return values. Only getSceneData, closeRNWindow and the
 * two appOpenMarketUrl overloads return a value directly. closeRNWindow and sendEventToRN address
 * a page by its windowToken. The two appOpenMarketUrl overloads differ in whether an inGameId and
 * IRNPageListener are passed.
 */
interface IRNService : IService {

    /**
     * 初始化
     * @param context 上下文
     * @param sdkConfig sdk配置
     */
    fun init(context: Application, sdkConfig: SdkConfig)

    /**
     * 注册RN的API
     * @param api RN的API
     */
    fun registerRNAPI(api: ReactPackage)

    /***
     * 打开RN页面
     * 唤起页面需要使用的参数,格式为Bundle
     */
    fun openPage(gameActivity: Activity, initialProperties: Bundle)

    /**
     * 复制RN Bundle包文件
     * @param context 上下文
     */
    fun copyCommonBundle(context : Context)

    /**
     * 关闭RN页面
     * @param context 上下文
     * @param windowToken window唯一标识
     */
    fun closeRNWindow(context: Activity, windowToken: String, windowListener: WindowListener): Boolean

    /**
     * @param context 上下文
     * @param event 发送事件类型
     * @param data 发送数据
     * @param windowToken window唯一标识
     * 数据直接发送到RN页面
     */
    fun sendEventToRN(context: Activity, event: String, data: String, windowToken: String)

    /**
     * 更新用户游戏的配置信息
     * @param info 游戏信息
     */
    fun updateGameConfig(context: Activity, info: GmUploadInfo)

    /**
     * @param context 上下文
     * 初始化Bundle包
     */
    fun initBundlePackages(context: Activity)

    /**
     * @param context 上下文
     * 邀请预绑定
     */
    fun invitationPreBind(context: Activity)

    /**
     * @param info 游戏信息
     * 游戏主页加载完成时上报角色信息
     */
    fun gameHomeDidLoadWithRoleId(context: Activity, info: GmUploadInfo)

    /**
     * 客户端上报对局结束
     */
    fun gameWarDidFinish(context: Activity)

    /**
     * @param callback {@link IConfigLoadListener} 数据的回调接口
     * 查询活动信息
     */
    fun queryActivityNotify(context: Activity, callback: IConfigLoadListener)

    /**
     * @param type 活动类型
     * 按类型查询活动信息
    */
      fun queryActivityNotifyByType(context: Activity, type :String ,callback: IConfigLoadListener)

    /**
     * @param id 活动的ID
     * 按ID查询活动信息
    */
     fun queryActivityNotifyById(context: Activity, id: String , callback: IConfigLoadListener)

    /**
     * 按ID获取活动链接
     */
    fun fetchActivityUrlById(id: String, markets: IMarketListener)

    /**
     * 返回对应类型的场景数据
     */
    fun getSceneData(gameActivity: Activity, sceneKey: String): List<Map<String, String>>

    /**
     * @param type 认证类型
    */
    fun openFaceVerify(activity: Activity, type: String, listener: IActivityListener)

    /**
     * @param scripType 认证类型
    */
    fun openFaceCheck(activity: Activity, scripType: String, listener: IMarketListener)

    /**
     * 通知图标点击场景
     */
    fun notifyIconClickSceneDid(gameActivity: Activity)

    /**
     * @param string 打开的RN_url
     * @param inGameId 点击某个弹框的ID
     * return 活动是否打开
     */
    fun appOpenMarketUrl(context: Activity, string: String, inGameId: String, iRNPageListener: IRNPageListener): Boolean

    /**
     * 注册监听游戏可以控制的通用通知
     */
    fun registerRNUnityNotificationListener(iUnityNotificationListener: IUnityNotificationListener)
    /**
     * @param string 打开的RN_url
     * return 活动是否打开
     */
    fun appOpenMarketUrl(context: Activity, string: String): Boolean
    /**
     * 按key查询配置值
     * @param iConfigLoadListener 数据的回调接口
     */
    fun queryConfigValueByKey(context: Activity, string: String, iConfigLoadListener: IConfigLoadListener)
}
