// Stand-in for the game SDK's RN API (obfuscated name kept): the RN package a game registers with
// IRNService.registerRNAPI; the game implements createNativeModules.
package g.main;

import com.facebook.react.ReactPackage;

public abstract class bad implements ReactPackage {
}
