/*
 * Receives VSGService authentication state callbacks, writes a log line for each known state and,
 * for some of them, starts the next login step through AuthTypeUtil. The context given at
 * construction is kept and reused for every follow-up login. On success it is also checked for an
 * IndexActivity so that screen can continue. AuthTypeUtil.registerVSGState creates and registers
 * the instance, so a login started there and the follow-ups started here form a loop that runs
 * until a state with no follow-up arrives.
 */
package com.example.vsgvpn.vsg;

import android.content.Context;

import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.activity.IndexActivity;
import com.torbezo.vpn.logic.VSGService;

/**
 * 这里是VPN认证回调接口
 */
public class MyVSGStateListener implements VSGService.StateListener {
    /**
     * Context from registration; it is passed to every AuthTypeUtil call and may be an activity or
     * any other Context.
     */
    private Context stateContext;

    public MyVSGStateListener(Context context) {
        this.stateContext = context;
    }

    @Override
    public void stateChanged(int currentState, int errorCode) {
        // Each case matches one exact currentState. Only password (AUTH_NEED_USERNAMEPASSWORD),
        // certificate (AUTH_NEED_CERTIFICATE), terminal (AUTH_NEED_TERMINAL_AUTH) and
        // terminal-info collection start another login automatically. Token, SMS and
        // password-change requests are only logged here. A combined value such as 3 matches no
        // case and falls to default. errorCode is not read.
        switch (currentState) {
            case VSGService.AuthState.STATE_DISABLED:
                //未登录
                LogUtil.i("启明星辰VPN", "未登录");
                break;
            case VSGService.AuthState.STATE_CONNECTING:
                //认证中
                LogUtil.i("启明星辰VPN--Test", "登录中");
                break;
            case VSGService.AuthState.AUTH_NEED_USERNAMEPASSWORD:
                //需要口令认证
                LogUtil.i("启明星辰VPN", "多因素需要口令认证");
                // Follow-ups always pass false for reSend, so vsg_reauth is false for every
                // automatic step.
                AuthTypeUtil.userPasswordLogin(stateContext, false);
                break;
            case VSGService.AuthState.AUTH_NEED_CERTIFICATE:
                //需要证书认证
                LogUtil.i("启明星辰VPN", "多因素需要证书认证");
                // Uses the certificate file and password fixed inside certifactorLogin; nothing
                // from this callback is passed on.
                AuthTypeUtil.certifactorLogin(stateContext, false);
                break;
            case VSGService.AuthState.AUTH_NEED_DYNAMICTOKEN:
                //需要动态令牌认证
                LogUtil.i("启明星辰VPN", "需要动态令牌认证");
                // dynamicTokenLogin needs a token string that this listener does not have, so the
                // step is left to code that obtains one.
                break;
            case VSGService.AuthState.AUTH_NEED_SMS:
                //需要短信认证
                LogUtil.i("启明星辰VPN", "需要短信认证");
                // Neither SendsmsLogin nor SmsLogin is called here; SmsLogin needs the received
                // code as an argument.
                break;
            case VSGService.AuthState.AUTH_NEED_TERMINAL_AUTH:
                //需要终端认证
                LogUtil.i("启明星辰VPN", "需要终端认证");
                AuthTypeUtil.terminalLogin(stateContext, false);
                break;
            case VSGService.AuthState.AUTH_FRIST_LOGIN_MODIFY_PSW:
                //需要修改初始密码
                LogUtil.i("启明星辰VPN", "首次登录修改密码");
                // pwdchangeLogin needs the old and new passwords, which this listener does not
                // have, so it is not started here.
                break;
            case VSGService.AuthState.AUTH_PASSWORD_OVERTIME_USER:
                //需要修改过期密码
                LogUtil.i("启明星辰VPN", "口令过期，需修改密码");
                // Logged only; no password change is started for an expired password.
                break;
            // This error state, like the other error states below, starts no new login, so the
            // loop with AuthTypeUtil stops here.
            case VSGService.AuthState.AUTH_USER_NOT_FOUND_ERROR:
                //用户不存在
                LogUtil.i("启明星辰VPN", "用户不存在");
                break;
            case VSGService.AuthState.AUTH_USER_PASSWORD_ERROR:
                //用户名或密码错误
                LogUtil.i("启明星辰VPN", "用户名或密码错误");
                break;
            case VSGService.AuthState.AUTH_CERTIFICATE_ERROR:
                //证书认证失败
                LogUtil.i("启明星辰VPN", "证书认证失败");
                break;
            case VSGService.AuthState.AUTH_DYNAMICTOKEN_AUTH_FAILED:
                //动态令牌认证失败
                LogUtil.i("启明星辰VPN", "动态令牌认证失败");
                break;
            case VSGService.AuthState.AUTH_SMS_ERROR:
                //短信认证失败
                LogUtil.i("启明星辰VPN", "短信认证失败");
                break;
            case VSGService.AuthState.AUTH_USERNAME_LOCKED:
                //用户已锁定
                LogUtil.i("启明星辰VPN", "用户已锁定");
                break;
            case VSGService.AuthState.AUTH_USER_OUTOF_VALID_PERIOD:
                //该用户当前不在登录有效期内
                LogUtil.i("启明星辰VPN", "该用户当前不在登录有效期内");
                break;
            case VSGService.AuthState.AUTH_USER_AND_GROUP_NOT_FOUND:
                //用户及用户组不存在
                LogUtil.i("启明星辰VPN", "用户及用户组不存在");
                break;
            case VSGService.AuthState.AUTH_USER_NO_ACL:
                //该用户没有任何访问权限
                LogUtil.i("启明星辰VPN", "该用户没有任何访问权限");
                break;
            case VSGService.AuthState.AUTH_ONLINE_OVER_LICENSE:
                //系统在线用户数已达最大,请稍后再试
                LogUtil.i("启明星辰VPN", "系统在线用户数已达最大,请稍后再试");
                break;
            case VSGService.AuthState.AUTH_FORCE_ATTACK_LOCK:
                //暴力破解锁定用户名或ip
                LogUtil.i("启明星辰VPN", "暴力破解锁定用户名或ip");
                break;
            case VSGService.AuthState.AUTH_MULTIFACTOR_REQUEST_NOT_LEGAL:
                //多因素请求不合法
                LogUtil.i("启明星辰VPN", "多因素请求不合法");
                break;
            case VSGService.AuthState.AUTH_PWD_CHANGE_ERROR:
                //修改口令失败
                LogUtil.i("启明星辰VPN", "修改口令失败");
                break;
            case VSGService.AuthState.AUTH_SMS_NO_FIND_PHONENUM_ERROR:
                //短信认证用户手机号码未找到
                LogUtil.i("启明星辰VPN", "短信认证用户手机号码未找到");
                break;
            case VSGService.AuthState.AUTH_CONNECT_SMS_ERROR:
                //短信验证码发送失败
                LogUtil.i("启明星辰VPN", "短信验证码发送失败");
                break;
            case VSGService.AuthState.AUTH_USER_NOT_SAME:
                //当前认证用户与前一认证用户不是同一用户
                LogUtil.i("启明星辰VPN", "当前认证用户与前一认证用户不是同一用户");
                break;
            case VSGService.AuthState.AUTH_TERMINAL_LIMIT_REACHED:
                //终端个数达到限制
                LogUtil.i("启明星辰VPN", "终端个数达到限制");
                break;
            case VSGService.AuthState.AUTH_NEED_TERMINAL_INFO_COLLECT:
                //需要收集终端信息
                LogUtil.i("启明星辰VPN", "需要收集终端信息");
                // This retries with the terminal-info collection auth type, not the plain terminal
                // type used for AUTH_NEED_TERMINAL_AUTH.
                AuthTypeUtil.terminalinfocollectLogin(stateContext, false);

                break;
            // The terminal approval states only log and make no resubmission; a new collect
            // request would arrive through the AUTH_NEED_TERMINAL_INFO_COLLECT case.
            case VSGService.AuthState.AUTH_TERMINAL_INFO_NEED_APPROVE:
                //终端信息已经提交，但未审核
                LogUtil.i("启明星辰VPN", "终端信息已经提交，但未审核");
                break;
            case VSGService.AuthState.AUTH_TERMINAL_INFO_APPROVING:
                //终端信息正在审核
                LogUtil.i("启明星辰VPN", "终端信息正在审核");
                break;
            case VSGService.AuthState.AUTH_TERMINAL_INFO_ALREADY_SUBMITTED:
                //终端信息已经提交，请勿重复提交
                LogUtil.i("启明星辰VPN", "终端信息已经提交，请勿重复提交");
                break;
            case VSGService.AuthState.AUTH_SUCCESS:
                // stateContext can be any Context, so the cast is guarded; with another Context
                // type success is only logged. The return value of getIndexViewId is not used.
                if(stateContext instanceof IndexActivity){
                    ((IndexActivity) stateContext).getIndexViewId();
                }
                //已经登录
                LogUtil.i("启明星辰VPN--Test", "登录成功");
                break;
            // Disconnect and logout states are only logged; this method does not unregister the
            // listener.
            case VSGService.AuthState.STATE_DISCONNECTING:
                //用户下线中
                LogUtil.i("启明星辰VPN--Test", "用户下线中");
                break;
            case VSGService.AuthState.SSO_USERNOTLOGIN_OR_MAPIDNOTEXIST:
                //单点登录，信息不存在
                LogUtil.i("启明星辰VPN", "单点登录，信息不存在");
                break;
            case VSGService.AuthState.USER_LOGOUT_COMPLETED:
                //用户下线完成
                LogUtil.i("启明星辰VPN", "用户下线完成");
                break;
            case VSGService.AuthState.AUTH_GET_RESOURCE_ERROR:
                //获取资源失败
                LogUtil.i("启明星辰VPN", "获取资源失败");
                break;
            case VSGService.AuthState.AUTH_RESOURCE_NOTEXIST_ERROR:
                //没有可访问的资源
                LogUtil.i("启明星辰VPN", "没有可访问的资源");
                break;
            case VSGService.AuthState.AUTH_GATEWAY_UNREACHABLE_ERROR:
                //网关不可达
                LogUtil.i("启明星辰VPN", "网关不可达");
                break;
            default:
                //未定义的错误
                LogUtil.i("启明星辰VPN--Test", "未定义的错误,错误码：" + Integer.toHexString(currentState));
                break;
        }
    }

}
