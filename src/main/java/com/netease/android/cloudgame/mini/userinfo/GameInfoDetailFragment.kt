/*
 * Shows a game's detail page with its icon, name, version and a title bar that has a back button.
 * onCreateView picks a portrait or landscape layout from the current orientation, binds the
 * lateinit view fields, and registers a one-shot GlobalLayoutListener. That listener later reads
 * miniTitleLayout to fit the title bar to the display cutout. onViewCreated then fills the views
 * from MiniConfig and the build info and wires the click handlers. The host supplies
 * backClickListener to handle the back button.
 */
package com.netease.android.cloudgame.mini.userinfo

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.callback.ImageLoadOptions
import app.callback.ImageLoaderHolder
import com.alibaba.android.arouter.launcher.ARouter
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.config.MiniConfig
import com.netease.android.cloudgame.mini.R
import com.netease.android.cloudgame.utils.getDrawableRes
import com.netease.android.cloudgame.utils.getFormattedStringRes
import com.netease.android.cloudgame.utils.setOnClickFastLambda

class GameInfoDetailFragment : Fragment() {

    // 可空回调
    var backClickListener: (() -> Unit)? = null

    // 延迟初始化控件
    lateinit var miniTitleLayout: View
    lateinit var miniGameInfoIcon: ImageView
    lateinit var miniGameInfoName: TextView
    lateinit var miniGameInfoVersion: TextView
    lateinit var miniGameInfoUserAgreement: View
    lateinit var miniGameInfoPrivacyPolicy: View
    lateinit var miniUserInfoTitle: TextView
    lateinit var miniUserInfoBack: View
    lateinit var agreementGroup: View



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // 屏幕方向判断
        val isPort = context?.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT
        // If context is null, the safe-call chain yields null, which is not ORIENTATION_PORTRAIT,
        // so the landscape layout is used.
        val layout = if (isPort) R.layout.mini_game_info_detail_port else R.layout.mini_game_info_detail
        // 渲染布局
        val view = inflater.inflate(layout, container, false)

        // 拦截触摸，防止触摸穿透
        view.isClickable = true
        // These bindings must come before onViewCreated and the layout callback, which both read
        // the fields; reading an unassigned lateinit field throws.
        miniTitleLayout = view.findViewById(R.id.mini_user_title_layout)
        miniGameInfoIcon = view.findViewById(R.id.mini_game_info_icon)
        miniGameInfoName = view.findViewById(R.id.mini_game_info_name)
        miniGameInfoVersion = view.findViewById(R.id.mini_game_info_version)
        miniGameInfoUserAgreement = view.findViewById(R.id.mini_game_info_user_agreement)
        miniGameInfoPrivacyPolicy = view.findViewById(R.id.mini_game_info_privacy_policy)
        miniUserInfoTitle = view.findViewById(R.id.mini_user_info_title)
        miniUserInfoBack = view.findViewById(R.id.mini_user_info_back)
        agreementGroup = view.findViewById(R.id.agreementGroup)
        // This is registered after miniTitleLayout is bound because the listener reads it. The
        // listener removes itself on its first callback, so the title bar adjustment runs once per
        // created view.
        view.viewTreeObserver.addOnGlobalLayoutListener(GlobalLayoutListener(view = view, fragment = this@GameInfoDetailFragment))
        return view

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 加载游戏图标
        val iconUrl = MiniConfig.getRawString("mini", "game_icon")
        // Without a configured icon, no load starts and the image from the layout stays.
        if (iconUrl!=null){
            ImageLoaderHolder.loader.load(requireContext(), miniGameInfoIcon, ImageLoadOptions(iconUrl).apply {
                placeholder = getDrawableRes(R.drawable.mini_icon_user_center)
            })
        }
        // 设置游戏名称

        miniGameInfoName.text =  MiniConfig.getRawString("mini", "name")

        // 设置版本号
        miniGameInfoVersion.text = "v${CGApp.getBuildInfo().versionName}"



        // 用户协议点击
        miniGameInfoUserAgreement.setOnClickFastLambda {
            ARouter.getInstance().build("/link/LandscapeWebViewActivity")
                .withString("URL", "https://public.webapp.example/license/game_agreement")
                .navigation(context)
        }

        // 隐私政策点击
        miniGameInfoPrivacyPolicy.setOnClickFastLambda {
            ARouter.getInstance().build("/link/LandscapeWebViewActivity")
                .withString("URL", "http://reg.example/agreement_game.shtml")
                .navigation(context)
        }

        // 设置游戏名称标题
        MiniConfig.getRawString("mini", "name")?.let {
            // This runs only when a name is configured; the name fills the
            // R.string.mini_game_info_detail format. Otherwise the layout's own title text is
            // kept.
            miniUserInfoTitle.text = getFormattedStringRes(R.string.mini_game_info_detail, it)
        }
        // 返回按钮点击
        miniUserInfoBack.setOnClickFastLambda {
            // Does nothing while no host has set backClickListener.
            backClickListener?.invoke()
        }



        // 隐藏协议入口
        agreementGroup.visibility = 8


    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
