/*
 * Base for alphabet-style input modes, holding a LangInfo and an optional list of smart-key
 * ranges. The no-argument constructor sets inputMode to 7, while the keyboard-taking constructor
 * leaves it to the superclass. setBaseInfo stores the LangInfo and also copies its kind and short
 * name into the superclass, while setLangInfo only stores it. canAutoCap reads the LangInfo, so
 * one of these setters must run first.
 */
package com.oblaren.gbime.alph.alphabet;

import com.oblaren.gbime.alph.AbstractGBKeyboard;
import com.oblaren.gbime.alph.Alphabet;

import java.util.ArrayList;

public class AlphabetMode extends Alphabet
{
    protected ArrayList smartKeyRanges;
    protected LangInfo langInfo;
    
    public AlphabetMode()
    {
        inputMode = 7;
    }
    
    public AlphabetMode( AbstractGBKeyboard keyboard, int lang, int mode, String kbName )
    {
        super( keyboard, lang, mode, kbName );
    }
    
    /**
     * The list is created on the first add, so getSmartKeyRange returns null until a range has
     * been added.
     */
    public void addRange( int start, int end, String symbols )
    {
        if ( smartKeyRanges == null )
            smartKeyRanges = new ArrayList();
        
        smartKeyRanges.add( new SmartKeyRange( this, start, end, symbols ) );
    }
    
    public void addRange( String symbols )
    {
        if ( smartKeyRanges == null )
            smartKeyRanges = new ArrayList();
        
        smartKeyRanges.add( new SmartKeyRange( this, symbols ) );        
    }
    
    /*
     * 获取当前语言的首字母是否自动大写的设置
     * @see com.oblaren.gbime.alph.Alphabet#canAutoCap()
     */
    @Override
    public boolean canAutoCap()
    {
    	return langInfo.isAutoCapEnabled();
    }
    
    @Override
    public boolean canSwipeKeyboardType()
    {
        return true;
    }
    
    public LangInfo getLangInfo() {
		return langInfo;
	}
    
    public ArrayList getSmartKeyRange( )
    {
        return smartKeyRanges;
    }
    
    @Override
    public boolean hasCoincidingView()
    {
        return false;
    }
    
    public void setBaseInfo(LangInfo info) {
    	this.langInfo = info;
		super.setLang(langInfo.getKind());
		super.setShortName(langInfo.getShortName());
	}
    
    public void setLangInfo(LangInfo info) {
		this.langInfo = info;
	}
}
