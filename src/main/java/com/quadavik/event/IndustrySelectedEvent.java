package com.quadavik.event;

import java.util.ArrayList;

public class IndustrySelectedEvent {

    /** Class name of the screen the industries were chosen for, under the names its subscribers read. */
    public String source, className, targetClassName;
    public ArrayList<String> industries, industryCodes, ingredients, ingredientCodes, crafts, craftCodes;

    public IndustrySelectedEvent(String target, ArrayList<String> industries, ArrayList<String> ingredients, ArrayList<String> crafts) {
        source = className = targetClassName = target;
        this.industries = industryCodes = industries;
        this.ingredients = ingredientCodes = ingredients;
        this.crafts = craftCodes = crafts;
    }
}
