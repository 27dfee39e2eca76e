package com.valdaren.galaxyin3d;

import java.util.HashMap;

/**
 * A static class that simply provide a lookup between a constellation short name and its
 * full name.
 *
 */
public class ConstellationMapper {

	/**
	 * Filled once in the static block with 88 entries and never changed afterward. Keys are
	 * case-sensitive, so "CMa" is found but "Cma" or "CMA" is not.
	 */
	private static HashMap map = new HashMap();
	
	static {
		map.put("And", "Andromeda");
		map.put("Ant", "Antlia");
		map.put("Aps", "Apus"); 
		map.put("Aqr", "Aquarius"); 
		map.put("Aql", "Aquila");
		map.put("Ara", "Ara");
		map.put("Ari", "Aries");
		map.put("Aur", "Auriga");
		map.put("Boo", "Bootes");
		map.put("Cae", "Caelum");
		map.put("Cam", "Camelopardalis");
		map.put("Cnc", "Cancer");
		map.put("CVn", "Canes Venatici");
		map.put("CMa", "Canis Major");
		map.put("CMi", "Canis Minor");
		map.put("Cap", "Capricornus");
		map.put("Car", "Carina");
		map.put("Cas", "Cassiopeia");
		map.put("Cen", "Centaurus");
		map.put("Cep", "Cepheus");
		map.put("Cet", "Cetus");
		map.put("Cha", "Chamaeleon");
		map.put("Cir", "Circinus");
		map.put("Col", "Columba");
		map.put("Com", "Coma Berenices");
		map.put("CrA", "Corona Austrina");
		map.put("CrB", "Corona Borealis");
		map.put("Crv", "Corvus");
		map.put("Crt", "Crater");
		map.put("Cru", "Crux");
		map.put("Cyg", "Cygnus");
		map.put("Del", "Delphinus");
		map.put("Dor", "Dorado");
		map.put("Dra", "Draco");
		map.put("Equ", "Equuleus");
		map.put("Eri", "Eridanus");
		map.put("For", "Fornax");
		map.put("Gem", "Gemini");
		map.put("Gru", "Grus");
		map.put("Her", "Hercules");
		map.put("Hor", "Horologium");
		map.put("Hya", "Hydra");
		map.put("Hyi", "Hydrus");
		map.put("Ind", "Indus");
		map.put("Lac", "Lacerta");
		map.put("Leo", "Leo");
		map.put("LMi", "Leo Minor");
		map.put("Lep", "Lepus");
		map.put("Lib", "Libra");
		map.put("Lup", "Lupus");
		map.put("Lyn", "Lynx");
		map.put("Lyr", "Lyra");
		map.put("Men", "Mensa");
		map.put("Mic", "Microscopium");
		map.put("Mon", "Monoceros");
		map.put("Mus", "Musca");
		map.put("Nor", "Norma");
		map.put("Oct", "Octans");
		map.put("Oph", "Ophiuchus");
		map.put("Ori", "Orion");
		map.put("Pav", "Pavo");
		map.put("Peg", "Pegasus");
		map.put("Per", "Perseus");
		map.put("Phe", "Phoenix");
		map.put("Pic", "Pictor");
		map.put("Psc", "Pisces");
		map.put("PsA", "Piscis Austrinus");
		map.put("Pup", "Puppis");
		map.put("Pyx", "Pyxis");
		map.put("Ret", "Reticulum");
		map.put("Sge", "Sagitta");
		map.put("Sgr", "Sagittarius");
		map.put("Sco", "Scorpius");
		map.put("Scl", "Sculptor");
		map.put("Sct", "Scutum");
		map.put("Ser", "Serpens");
		map.put("Sex", "Sextans");
		map.put("Tau", "Taurus");
		map.put("Tel", "Telescopium");
		map.put("Tri", "Triangulum");
		map.put("TrA", "Triangulum Australe");
		map.put("Tuc", "Tucana");
		map.put("UMa", "Ursa Major");
		map.put("UMi", "Ursa Minor");
		map.put("Vel", "Vela");
		map.put("Vir", "Virgo");
		map.put("Vol", "Volans");
		map.put("Vul", "Vulpecula");
	}

	/**
	 * Returns the long name of a constellation, given the three character short name.
	 * For example, returns 'Leo Minor' if 'LMi' is passed; returns 'Andromeda' if 'And' is passed.
	 *
	 * @param shortName The short name for a constellation (e.g, 'LMi', 'And')
	 * @return The long name (e.g., 'Leo Minor', 'Andromeda');
	 */
	static String getLongName(String shortName) {
		// Returns null for any name that is not a key, including a wrong-case spelling or a full
		// name. Callers that display the result must handle null.
		return (String) map.get(shortName);
	}
	
}
