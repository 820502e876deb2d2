package com.example.vsgvpn.vsg;

import android.content.Context;

import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.activity.IndexActivity;
import com.torbezo.vpn.logic.VSGService;

/**
 * 这里是VPN认证回调接口
 */
public class MyVSGStateListener implements VSGService.StateListener {
    private Context stateContext;

    /**
     * The context is kept for the listener's whole lifetime. Follow-up logins run against it, and
     * the success branch checks whether it is an IndexActivity.
     */
    public MyVSGStateListener(Context context) {
        this.stateContext = context;
    }

    @Override
    public void stateChanged(int errcode, int errinfo) {
        // Each case matches one exact errcode. Only password (1), certificate (2), terminal (16)
        // and terminal-info collection start another login automatically. Token, SMS and
        // password-change requests are only logged here. A combined value such as 3 matches no
        // case and falls to default. errinfo is not read.
        switch (errcode) {
            case -251658240:
                //未登录
                LogUtil.i("启明星辰VPN", "未登录");
                break;
            case -251658239:
                //认证中
                LogUtil.i("启明星辰VPN--Test", "登录中");
                break;
            case 1:
                //需要口令认证
                LogUtil.i("启明星辰VPN", "多因素需要口令认证");
                // Follow-up logins started from here always pass reSend as false.
                AuthTypeUtil.userPasswordLogin(stateContext, false);
                break;
            case 2:
                //需要证书认证
                LogUtil.i("启明星辰VPN", "多因素需要证书认证");
                AuthTypeUtil.certifactorLogin(stateContext, false);
                break;
            case 4:
                //需要动态令牌认证
                LogUtil.i("启明星辰VPN", "需要动态令牌认证");
                break;
            case 8:
                //需要短信认证
                LogUtil.i("启明星辰VPN", "需要短信认证");
                break;
            case 16:
                //需要终端认证
                LogUtil.i("启明星辰VPN", "需要终端认证");
                AuthTypeUtil.terminalLogin(stateContext, false);
                break;
            case 128:
                //需要修改初始密码
                LogUtil.i("启明星辰VPN", "首次登录修改密码");
                break;
            case 256:
                //需要修改过期密码
                LogUtil.i("启明星辰VPN", "口令过期，需修改密码");
                break;
            case -2147483647:
                //用户不存在
                LogUtil.i("启明星辰VPN", "用户不存在");
                break;
            case -2147483646:
                //用户名或密码错误
                LogUtil.i("启明星辰VPN", "用户名或密码错误");
                break;
            case -2147483645:
                //证书认证失败
                LogUtil.i("启明星辰VPN", "证书认证失败");
                break;
            case -2147483641:
                //动态令牌认证失败
                LogUtil.i("启明星辰VPN", "动态令牌认证失败");
                break;
            case -2147483640:
                //短信认证失败
                LogUtil.i("启明星辰VPN", "短信认证失败");
                break;
            case -2147483625:
                //用户已锁定
                LogUtil.i("启明星辰VPN", "用户已锁定");
                break;
            case -2147483623:
                //该用户当前不在登录有效期内
                LogUtil.i("启明星辰VPN", "该用户当前不在登录有效期内");
                break;
            case -2147483622:
                //用户及用户组不存在
                LogUtil.i("启明星辰VPN", "用户及用户组不存在");
                break;
            case -2147483618:
                //该用户没有任何访问权限
                LogUtil.i("启明星辰VPN", "该用户没有任何访问权限");
                break;
            case -2147483615:
                //系统在线用户数已达最大,请稍后再试
                LogUtil.i("启明星辰VPN", "系统在线用户数已达最大,请稍后再试");
                break;
            case -2147483614:
                //暴力破解锁定用户名或ip
                LogUtil.i("启明星辰VPN", "暴力破解锁定用户名或ip");
                break;
            case -2147483626:
                //多因素请求不合法
                LogUtil.i("启明星辰VPN", "多因素请求不合法");
                break;
            case -2147483581:
                //修改口令失败
                LogUtil.i("启明星辰VPN", "修改口令失败");
                break;
            case -2147483566:
                //短信认证用户手机号码未找到
                LogUtil.i("启明星辰VPN", "短信认证用户手机号码未找到");
                break;
            case -2147483565:
                //短信验证码发送失败
                LogUtil.i("启明星辰VPN", "短信验证码发送失败");
                break;
            case -2147483567:
                //当前认证用户与前一认证用户不是同一用户
                LogUtil.i("启明星辰VPN", "当前认证用户与前一认证用户不是同一用户");
                break;
            case -2147483560:
                //终端个数达到限制
                LogUtil.i("启明星辰VPN", "终端个数达到限制");
                break;
            case -2147483557:
                //需要收集终端信息
                LogUtil.i("启明星辰VPN", "需要收集终端信息");
                // This retries with the terminal-info collection auth type, not the plain terminal
                // type used for 16.
                AuthTypeUtil.terminalinfocollectLogin(stateContext, false);

                break;
            case -2147483554:
                //终端信息已经提交，但未审核
                LogUtil.i("启明星辰VPN", "终端信息已经提交，但未审核");
                break;
            case -2147483553:
                //终端信息正在审核
                LogUtil.i("启明星辰VPN", "终端信息正在审核");
                break;
            case -2147483547:
                //终端信息已经提交，请勿重复提交
                LogUtil.i("启明星辰VPN", "终端信息已经提交，请勿重复提交");
                break;
            case 0:
                // On success, getIndexViewId runs only when the listener was registered with an
                // IndexActivity. Any other context only logs.
                if(stateContext instanceof IndexActivity){
                    ((IndexActivity) stateContext).getIndexViewId();
                }
                //已经登录
                LogUtil.i("启明星辰VPN--Test", "登录成功");
                break;
            case -251658237:
                //用户下线中
                LogUtil.i("启明星辰VPN--Test", "用户下线中");
                break;
            case -268435451:
                //单点登录，信息不存在
                LogUtil.i("启明星辰VPN", "单点登录，信息不存在");
                break;
            case -268435450:
                //用户下线完成
                LogUtil.i("启明星辰VPN", "用户下线完成");
                break;
            case -268435455:
                //获取资源失败
                LogUtil.i("启明星辰VPN", "获取资源失败");
                break;
            case -268435454:
                //没有可访问的资源
                LogUtil.i("启明星辰VPN", "没有可访问的资源");
                break;
            case -268435453:
                //网关不可达
                LogUtil.i("启明星辰VPN", "网关不可达");
                break;
            default:
                //未定义的错误
                LogUtil.i("启明星辰VPN--Test", "未定义的错误,错误码：" + Integer.toHexString(errcode));
                break;
        }
    }

}
