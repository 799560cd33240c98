{
 "head": [
  {
   "id": 1,
   "mask": "mask1.png",
   "display": "display1.png",
   "leftEyeX": 220,
   "leftEyeY": 330,
   "rightEyeX": 380,
   "rightEyeY": 330,
   "mouthX": 300,
   "mouthY": 520,
   "chinY": 640,
   "rectLeft": 120,
   "rectTop": 160,
   "rectRight": 480,
   "rectBottom": 700
  },
  {
   "id": 2,
   "mask": "mask2.png",
   "display": "display2.png",
   "leftEyeX": 220,
   "leftEyeY": 330,
   "rightEyeX": 380,
   "rightEyeY": 330,
   "mouthX": 300,
   "mouthY": 520,
   "chinY": 640,
   "rectLeft": 120,
   "rectTop": 160,
   "rectRight": 480,
   "rectBottom": 700
  }
 ]
}