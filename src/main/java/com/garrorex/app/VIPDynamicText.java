/*
 * Carries the title, two messages, and two link URL/text pairs per message for the VIP guest pass
 * screen, all serializable.
 */
package com.garrorex.app;

import java.io.Serializable;

public class VIPDynamicText implements Serializable
{
    /**
     * Every field starts empty rather than null.
     */
    public String VipGuestPass_TitleText = "";
    public String VipGuestPass_Msg1Text = "";
    public String VipGuestPass_Msg1URL1 = "";
    public String VipGuestPass_Msg1URL1Text = "";
    public String VipGuestPass_Msg1URL2 = "";
    public String VipGuestPass_Msg1URL2Text = "";
    public String VipGuestPass_Msg2Text = "";
    public String VipGuestPass_Msg2URL1 = "";
    public String VipGuestPass_Msg2URL1Text = "";
    public String VipGuestPass_Msg2URL2 = "";
    public String VipGuestPass_Msg2URL2Text = "";
}
