// Stand-in for DragonMineZ's character: race, gender and appearance values, saved to and loaded from a tag.
package com.dragonminez.common.stats.character;

import net.minecraft.nbt.CompoundTag;

public class Character {
    private String race = "human";
    private String gender = "male";
    private int bodyType;
    private int eyesType;
    private int noseType;
    private int mouthType;
    private String activeHeadBone = "";
    private String bodyColor = "#F5C9A6";
    private String bodyColor2 = "#F5C9A6";
    private String bodyColor3 = "#F5C9A6";
    private String eye1Color = "#222629";
    private String eye2Color = "#222629";
    private String auraColor = "#FFFFFF";

    public String getRaceName() { return race; }
    public void setRace(String value) { race = value; }
    public String getGender() { return gender; }
    public void setGender(String value) { gender = value; }
    public int getBodyType() { return bodyType; }
    public void setBodyType(int value) { bodyType = value; }
    public int getEyesType() { return eyesType; }
    public void setEyesType(int value) { eyesType = value; }
    public int getNoseType() { return noseType; }
    public void setNoseType(int value) { noseType = value; }
    public int getMouthType() { return mouthType; }
    public void setMouthType(int value) { mouthType = value; }
    public String getActiveHeadBone() { return activeHeadBone; }
    public void setActiveHeadBone(String value) { activeHeadBone = value; }
    public String getBodyColor() { return bodyColor; }
    public void setBodyColor(String value) { bodyColor = value; }
    public String getBodyColor2() { return bodyColor2; }
    public void setBodyColor2(String value) { bodyColor2 = value; }
    public String getBodyColor3() { return bodyColor3; }
    public void setBodyColor3(String value) { bodyColor3 = value; }
    public String getEye1Color() { return eye1Color; }
    public void setEye1Color(String value) { eye1Color = value; }
    public String getEye2Color() { return eye2Color; }
    public void setEye2Color(String value) { eye2Color = value; }
    public String getAuraColor() { return auraColor; }
    public void setAuraColor(String value) { auraColor = value; }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Race", race);
        tag.m_128359_("Gender", gender);
        tag.m_128405_("BodyType", bodyType);
        tag.m_128405_("EyesType", eyesType);
        tag.m_128405_("NoseType", noseType);
        tag.m_128405_("MouthType", mouthType);
        tag.m_128359_("ActiveHeadBone", activeHeadBone);
        tag.m_128359_("BodyColor", bodyColor);
        tag.m_128359_("BodyColor2", bodyColor2);
        tag.m_128359_("BodyColor3", bodyColor3);
        tag.m_128359_("Eye1Color", eye1Color);
        tag.m_128359_("Eye2Color", eye2Color);
        tag.m_128359_("AuraColor", auraColor);
        return tag;
    }

    /** Loads a saved character; a key the tag lacks keeps the current value. */
    public void load(CompoundTag tag) {
        race = text(tag, "Race", race);
        gender = text(tag, "Gender", gender);
        if (tag.m_128441_("BodyType")) bodyType = tag.m_128451_("BodyType");
        if (tag.m_128441_("EyesType")) eyesType = tag.m_128451_("EyesType");
        if (tag.m_128441_("NoseType")) noseType = tag.m_128451_("NoseType");
        if (tag.m_128441_("MouthType")) mouthType = tag.m_128451_("MouthType");
        activeHeadBone = text(tag, "ActiveHeadBone", activeHeadBone);
        bodyColor = text(tag, "BodyColor", bodyColor);
        bodyColor2 = text(tag, "BodyColor2", bodyColor2);
        bodyColor3 = text(tag, "BodyColor3", bodyColor3);
        eye1Color = text(tag, "Eye1Color", eye1Color);
        eye2Color = text(tag, "Eye2Color", eye2Color);
        auraColor = text(tag, "AuraColor", auraColor);
    }

    private static String text(CompoundTag tag, String key, String current) {
        return tag.m_128441_(key) ? tag.m_128461_(key) : current;
    }
}
