package com.cyvenia.jpos;

/*
 * This class is used to fill the tone indicator request structure.
 * <p>
 * Class Hierachy
 * <ul>
 * <li> java.lang.Object
 * <li>   +--com.cyvenia.jpos.ToneIndicatorRequest
 * </ul>
 */
public class ToneIndicatorRequest 
{
	/**
	 * The no-argument constructor leaves every field at zero until a setter runs.
	 */
	private int	iRequestType;					/* Request                          */
	private int	iTone1Pitch;					/* Frequency of the tone            */
	private int	iTone1Volume;					/* Volume                           */
	private int	iTone1Duration;					/* Duration of the tone             */
	private int	iTone2Pitch;					/* Frequency of second tone         */
	private int	iTone2Volume;					/* Volume                           */
	private int	iTone2Duration;					/* Duration of second tone          */
	private int	iInterToneWait;					/* Inter tone wait time             */

	private int	iInterSoundWait;				/* Wait time between sounds         */
	private int	iNumberOfCycles;				/* Number of cycles                 */
	private int	iOutputID;						/* Output ID                        */

// Constructor: 
public ToneIndicatorRequest(){}
/**
 * Arguments are stored unchanged and in field order, with no range checks. All eleven are plain
 * ints, so swapping two of them still compiles and silently fills the wrong fields.
 */
public ToneIndicatorRequest(int RequestType,
							int Tone1Pitch,
							int Tone1Volume,
							int Tone1Duration,
							int Tone2Pitch,
							int Tone2Volume,
							int Tone2Duration,
							int InterToneWait,
							int InterSoundWait,
							int NumberOfCycles,
							int OutputID){
	this.iRequestType = RequestType;
	this.iTone1Pitch =  Tone1Pitch;
	this.iTone1Volume = Tone1Volume;
	this.iTone1Duration = Tone1Duration;
	this.iTone2Pitch = Tone2Pitch;
	this.iTone2Volume = Tone2Volume;
	this.iTone2Duration = Tone2Duration;
	this.iInterToneWait = InterToneWait;
	this.iInterSoundWait = InterSoundWait;
	this.iNumberOfCycles = NumberOfCycles;
	this.iOutputID = OutputID;
}

// Sets and gets the object variables: 
	int getRequestType(){return iRequestType;}
	/**
	 * Accessors have package access, so only code in com.cyvenia.jpos can read or change a request.
	 * Setters accept any int, including zero or negative values.
	 */
	void setRequestType(int param){iRequestType = param;}

	int getTone1Pitch(){return iTone1Pitch;}
	void setTone1Pitch(int param){iTone1Pitch = param;}

	int getTone1Volume(){return iTone1Volume;}
	void setTone1Volume(int param){iTone1Volume = param;}

	int getTone1Duration(){return iTone1Duration;}
	void setTone1Duration(int param){iTone1Duration = param;}

	int getTone2Pitch(){return iTone2Pitch;}
	void setTone2Pitch(int param){iTone2Pitch = param;}

	int getTone2Volume(){return iTone2Volume;}
	void setTone2Volume(int param){iTone2Volume = param;}

	int getTone2Duration(){return iTone2Duration;}
	void setTone2Duration(int param){iTone2Duration = param;}

	int getInterToneWait(){return iInterToneWait;}
	void setInterToneWait(int param){iInterToneWait = param;}

	int getInterSoundWait(){return iInterSoundWait;}
	void setInterSoundWait(int param){iInterSoundWait = param;}

	int getNumberOfCycles(){return iNumberOfCycles;}
	void setNumberOfCycles(int param){iNumberOfCycles = param;}

	int getOutputID(){return iOutputID;}
	void setOutputID(int param){iOutputID = param;}

}
